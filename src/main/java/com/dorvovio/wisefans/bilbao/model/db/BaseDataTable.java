package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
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

	/** Runs a CREATE TABLE query; tableCreated is set once it succeeded. */
	protected void create(String query) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			log(query);
			db.execSQL(query);
			db.close();
			tableCreated = true;
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/** Updates the row whose idColumn holds id with cv, or inserts cv with that id when there is none. */
	protected void insertOrUpdate(SQLiteDatabase db, String table, String idColumn, String id, ContentValues cv) {
		if (db.update(table, cv, idColumn + "=?", new String[] { id }) == 0) {
			cv.put(idColumn, id);
			db.insert(table, null, cv);
		}
	}

	/** Deletes the rows of the table where whereClause holds. */
	protected synchronized void delete(String table, String whereClause, String... whereArgs) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(table, whereClause, whereArgs);
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	public abstract void createTable();

	/** Drops the table and creates it anew; a table that may need it overrides this. */
	public void upgradeDB() {
	}

	/** Empties the table; a table that is emptied whole overrides this. */
	public void clearDatabase() {
	}
}
