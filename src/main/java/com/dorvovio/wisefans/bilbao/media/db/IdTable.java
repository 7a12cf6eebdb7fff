package com.dorvovio.wisefans.bilbao.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * A table of the media database whose rows are keyed by a text id, with the row operations the
 * album and the media table share.
 */
abstract class IdTable<T> {
	private final SQLiteOpenHelper helper;
	private final String table;

	IdTable(SQLiteOpenHelper helper, String table) {
		this.helper = helper;
		this.table = table;
	}

	abstract String id(T item);

	abstract ContentValues values(T item);

	abstract T read(Cursor cursor);

	public boolean checkRowExisted(String id) {
		return count("id = ?", id) > 0;
	}

	public boolean createRow(T item) {
		return helper.getWritableDatabase().insert(table, null, values(item)) != -1;
	}

	public boolean updateRow(T item) {
		return helper.getWritableDatabase().update(table, values(item), "id = ?",
				new String[] { id(item) }) > 0;
	}

	public boolean deleteRow(String id) {
		return helper.getWritableDatabase().delete(table, "id = ?", new String[] { id }) > 0;
	}

	public void deleteAllRow() {
		helper.getWritableDatabase().delete(table, null, null);
	}

	int count(String where, String... args) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + table + " WHERE " + where, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	ArrayList<T> query(String where, String[] args, String orderBy, String limit) {
		ArrayList<T> rows = new ArrayList<T>();
		Cursor cursor = helper.getReadableDatabase().query(table, null, where, args, null, null,
				orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				rows.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** One row of the given type, picked at random; null when there is none. */
	T randomRow(String type) {
		ArrayList<T> rows = query("type = ?", new String[] { type }, "RANDOM()", "1");
		return rows.isEmpty() ? null : rows.get(0);
	}
}
