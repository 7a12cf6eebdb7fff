package com.dorvovio.wisefans.bilbao.common;

import android.app.Activity;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;

/**
 * Web-service settings: the server's base URL (the setting server_url) and the times and tokens
 * the requests carry.
 */
public class WebServiceConfig {
	public static boolean sSyncMatches = true;
	public static long sHistoryLastUpdatedTime;
	public static long sIntroductionLastUpdatedTime;

	private static long playerLastUpdatedTime;
	private static String fbAccessToken = "";
	private static boolean castDataReturn;

	/** Base URL of every service the app calls, ending with "/". */
	public static String getServerUrl() {
		return WISeFansApp.getContext().getString(R.string.server_url);
	}

	/** Base URL of the Graph paths, in place of the Graph host. */
	public static String getGraphUrl() {
		return getServerUrl() + "graph/";
	}

	public static long getPlayerLastUpdatedTime() {
		return playerLastUpdatedTime;
	}

	public static void setPlayerLastUpdatedTime(long time) {
		playerLastUpdatedTime = time;
	}

	public static String getFBAccessToken() {
		return fbAccessToken;
	}

	public static void setFBAccessToken(String token) {
		fbAccessToken = token;
	}

	public static void setCastDataReturn(Activity activity, boolean returned) {
		castDataReturn = returned;
	}
}
