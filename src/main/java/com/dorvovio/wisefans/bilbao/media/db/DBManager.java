package com.dorvovio.wisefans.bilbao.media.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The photo and video cache: one SQLite file with the album and the media table. There is one
 * instance for the whole app, used from any thread, so every caller sees the same AlbumTable.
 */
public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "media.db";
	private static final int DB_VERSION = 1;

	private static DBManager instance;

	private final AlbumTable albumTable;
	private final MediaTable mediaTable;

	private DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		albumTable = new AlbumTable(this);
		mediaTable = new MediaTable(this);
	}

	public static synchronized DBManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		albumTable.createTable(db);
		mediaTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public AlbumTable getAlbumTable() {
		return albumTable;
	}

	public MediaTable getMediaTable() {
		return mediaTable;
	}

	public synchronized void destroy() {
		close();
		instance = null;
	}
}
