package com.dorvovio.wisefans.bilbao.util;

import android.util.Log;

public class WFLog {
	private static final String TAG = "WFLog";
	private static WFLog instance;

	public static synchronized WFLog getInstance() {
		if (instance == null) {
			instance = new WFLog();
		}
		return instance;
	}

	public void logD(String msg) {
		logD(TAG, msg);
	}

	public void logD(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public void logE(String msg) {
		logE(TAG, msg);
	}

	public void logE(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
