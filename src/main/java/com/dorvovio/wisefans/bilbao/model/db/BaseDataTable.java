package com.dorvovio.wisefans.bilbao.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovio.wisefans.bilbao.util.WFLog;

/**
 * One table of the app's database. Every table opens the same database file through its own
 * helper, so each one creates its own table (createTable) rather than in onCreate.
 */
public abstract class BaseDataTable extends SQLiteOpenHelper {
	protected boolean tableCreated = false;

	public BaseDataTable(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeDB(db, oldVersion, newVersion);
	}

	public void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isTableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { tableName });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	protected void log(String info) {
		WFLog.getInstance().logD(info);
	}

	public abstract void createTable();

	public abstract void upgradeDB();

	public abstract void clearDatabase();
}
