package com.dorvovio.wisefans.bilbao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
	/** Epoch ms of a time written "yyyy-MM-dd HH:mm:ss GMT+n" (or GMT-n); 0 when it cannot be read. */
	public static long getGMTTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).parse(time).getTime();
		} catch (ParseException e) {
			WFLog.getInstance().logE("DateUtils: " + e.getMessage());
			return 0;
		}
	}
}
