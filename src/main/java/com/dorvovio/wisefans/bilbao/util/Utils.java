package com.dorvovio.wisefans.bilbao.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;

public class Utils {
	/** Set when the language changes, so the home grid builds its view again. */
	public static boolean mustUpdateHomeLanguage = false;

	/** Whether a header spinner was asked for and not yet hidden. */
	private static boolean loading = false;

	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean checkNetworkAvailable(Context context) {
		return NetworkUtil.isConnected(context);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** The language the server is asked for: the device's when served, else English. */
	public static String getLanguageforRequest() {
		String language = getLanguage();
		if ("fr".equals(language) || "it".equals(language) || "de".equals(language)) {
			return language;
		}
		return "en";
	}

	/**
	 * Date (and, unless dateOnly, time) of an epoch time in ms, in the device's format; time 0
	 * (none) is blank, and a null context (a screen no longer shown) reads the app's.
	 */
	public static String getDateTime(Context context, long time, boolean dateOnly) {
		if (time == 0) {
			return "";
		}
		if (context == null) {
			context = WISeFansApp.getContext();
		}
		Date date = new Date(time);
		String text = android.text.format.DateFormat.getDateFormat(context).format(date);
		if (!dateOnly) {
			text += " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
		}
		return text;
	}

	/** A Graph time ("2014-05-01T12:00:00+0000") in the device's date format; none is a ParseException. */
	public static String getFacebookDate(String time, boolean withTime) throws ParseException {
		if (time == null) {
			throw new ParseException("no time", 0);
		}
		Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time);
		int style = DateFormat.MEDIUM;
		return withTime ? DateFormat.getDateTimeInstance(style, DateFormat.SHORT).format(date)
				: DateFormat.getDateInstance(style).format(date);
	}

	/** The text cut to at most max characters, with "..." when cut. */
	public static String getString(String text, int max) {
		if (text == null) {
			return "";
		}
		return text.length() > max ? text.substring(0, max) + "..." : text;
	}

	public static void showLoadingControl(Activity activity) {
		loading = true;
		setLoadingVisible(activity, true);
	}

	public static void hideLoadingControl(Activity activity, String caller) {
		loading = false;
		setLoadingVisible(activity, false);
		WFLog.getInstance().logD("loading hidden by " + caller);
	}

	/** Shows the header spinner again while a load is still running, for a view built anew. */
	public static void updateHeaderLoading(Activity activity, String caller) {
		setLoadingVisible(activity, loading);
	}

	private static void setLoadingVisible(Activity activity, boolean visible) {
		View view = activity == null ? null : activity.findViewById(R.id.pro_loading);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
