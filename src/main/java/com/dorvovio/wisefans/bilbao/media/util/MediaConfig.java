/*
 * Keeps the media screens' view, sort and filter choices as ints in a private SharedPreferences
 * file, read through one shared instance; a choice never set reads as 0.
 */
package com.dorvovio.wisefans.bilbao.media.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored choices of the photo and video screens: view type (0 grid, 1 list), album sort type
 * (0..2), item sort type (0..4) and item filter type (0 all).
 */
public class MediaConfig {
	private static final String PREFS_NAME = "media_config";
	private static final String VIEW_TYPE = "view_type";
	private static final String ALBUM_SORT_TYPE = "album_sort_type";
	private static final String ITEM_SORT_TYPE = "item_sort_type";
	private static final String FILTER_TYPE = "filter_type";

	private static MediaConfig instance;

	private final SharedPreferences prefs;

	private MediaConfig(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MediaConfig getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the shared instance
			// does not hold on to an activity.
			instance = new MediaConfig(context.getApplicationContext());
		}
		return instance;
	}

	public int getViewType() {
		return prefs.getInt(VIEW_TYPE, 0);
	}

	public void setViewType(int viewType) {
		// commit writes synchronously on the calling thread, so the value is on disk when the
		// setter returns.
		prefs.edit().putInt(VIEW_TYPE, viewType).commit();
	}

	public int getAlbumSortType() {
		return prefs.getInt(ALBUM_SORT_TYPE, 0);
	}

	public void setAlbumSortType(int sortType) {
		prefs.edit().putInt(ALBUM_SORT_TYPE, sortType).commit();
	}

	public int getItemSortType() {
		return prefs.getInt(ITEM_SORT_TYPE, 0);
	}

	public void setItemSortType(int sortType) {
		prefs.edit().putInt(ITEM_SORT_TYPE, sortType).commit();
	}

	public int getFilterType() {
		return prefs.getInt(FILTER_TYPE, 0);
	}

	public void destroy() {
		// Only drops the shared reference; the next getInstance builds a new object over the same
		// stored preferences, so no choice is lost.
		instance = null;
	}
}
