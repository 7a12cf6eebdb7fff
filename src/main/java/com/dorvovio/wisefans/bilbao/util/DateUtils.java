package com.dorvovio.wisefans.bilbao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	/** Epoch ms of a time written "yyyy-MM-dd HH:mm:ss GMT+n" (or GMT-n); 0 when it cannot be read. */
	public static long getGMTTime(String time) {
		try {
			// The zone is read by TimeZone: the date pattern "z" does not take "GMT+2" everywhere.
			int zone = time.lastIndexOf(" GMT");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone(time.substring(zone + 1)));
			return format.parse(time.substring(0, zone)).getTime();
		} catch (ParseException e) {
			WFLog.getInstance().logE("DateUtils: " + e.getMessage());
			return 0;
		}
	}
}
