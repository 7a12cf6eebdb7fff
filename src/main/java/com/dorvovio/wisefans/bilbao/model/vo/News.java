package com.dorvovio.wisefans.bilbao.model.vo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One news item. It travels to NewsDetailActivity as a Serializable extra and is cached in the
 * news table under its category and language.
 */
public class News implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The form of createdDate: the server's time, in UTC. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	public int newsId;
	public int category;
	public String categoryName;
	public String title;
	public String summary;
	public String content;
	public String thumbnail;
	public String newsDetailUrl;
	public String createdDate;
	public String lang;

	/**
	 * createdDate in epoch ms, or 0 when it cannot be read. The server's items and the table's rows
	 * carry the same text, so both sources read alike.
	 */
	public long getStartTimeByLong(boolean fromDatabase) {
		if (createdDate == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(createdDate).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
