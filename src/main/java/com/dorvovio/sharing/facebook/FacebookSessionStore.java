package com.dorvovio.sharing.facebook;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Facebook user's name in the app's preferences; "N/A" while none is stored.
 */
public class FacebookSessionStore {
	private static final String PREFS_NAME = "facebook-session";
	private static final String KEY_USERNAME = "username";

	public static String getUsername(Context context) {
		return prefs(context).getString(KEY_USERNAME, "N/A");
	}

	public static void saveUsername(Context context, String username) {
		prefs(context).edit().putString(KEY_USERNAME, username).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
