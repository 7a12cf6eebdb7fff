/*
 * Wraps one private preferences file in typed getters and savers, and each save commits at once.
 * getIntance gives a lazily made shared instance. Constructing an instance, or calling
 * updatePreferenceValue, fetches the file through WISeFansApp.getContext, so the application must
 * have been created first.
 */
package com.dorvovio.wisefans.bilbao.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.bilbao.app.WISeFansApp;

/**
 * The session's key/value store. Every instance reads and writes the same preferences file.
 */
public class WKSessionStores {
	private static final String PREFS_NAME = "wisefans_session";
	private static WKSessionStores instance;
	private SharedPreferences prefs;

	public WKSessionStores() {
		updatePreferenceValue();
	}

	/**
	 * Synchronized so that two threads calling first cannot make two instances.
	 */
	public static synchronized WKSessionStores getIntance() {
		if (instance == null) {
			instance = new WKSessionStores();
		}
		return instance;
	}

	public void updatePreferenceValue() {
		prefs = WISeFansApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void saveString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void saveLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void delete(String key) {
		prefs.edit().remove(key).commit();
	}

	/**
	 * Drops only the shared reference; the stored values remain, and the next getIntance builds a
	 * fresh instance over the same file.
	 */
	public void destroy() {
		instance = null;
	}
}
