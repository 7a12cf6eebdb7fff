package com.dorvovio.wisefans.bilbao.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovio.wisefans.bilbao.media.CategoryItem;

import java.util.ArrayList;

/**
 * The cached albums, one row per album id. Sort types: 0 newest update first, 1 oldest first,
 * 2 name.
 */
public class AlbumTable {
	private static final String TABLE = "album";
	private static final String[] SORTS = { "updated_at DESC, sorder", "updated_at ASC, sorder",
			"name COLLATE NOCASE, sorder" };

	/**
	 * The server's time of the last media list fetched (MediaWebService.getMediaList), kept
	 * here until that album's sync succeeds and stores it as its lastCheckUpdated.
	 */
	public long lastUpdatedTimeTmp;

	private final SQLiteOpenHelper helper;

	AlbumTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, sorder INTEGER, status TEXT,"
				+ " name TEXT, created_at INTEGER, updated_at INTEGER, type TEXT, thumb_url TEXT,"
				+ " thumbnail TEXT, last_check INTEGER)");
	}

	/** The number of photo albums. */
	public int fetchPhotoCount() {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"SELECT COUNT(*) FROM " + TABLE + " WHERE type = ?",
				new String[] { CategoryItem.TYPE_PHOTO });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** limit albums from offset on in the sort order; photo albums only unless hasVideo. */
	public ArrayList<CategoryItem> fetchLimittedRows(int offset, int limit, int sortType,
			boolean hasVideo) {
		return query(hasVideo ? null : "type = ?",
				hasVideo ? null : new String[] { CategoryItem.TYPE_PHOTO }, SORTS[sortType],
				offset + "," + limit);
	}

	public boolean checkRowExisted(String id) {
		return fetchRow(id) != null;
	}

	public CategoryItem fetchRow(String id) {
		ArrayList<CategoryItem> rows = query("id = ?", new String[] { id }, null, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A random photo album, or null when there is none. */
	public CategoryItem fetchRandomRow() {
		ArrayList<CategoryItem> rows = query("type = ?", new String[] { CategoryItem.TYPE_PHOTO },
				"RANDOM()", "1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public boolean createRow(CategoryItem item) {
		return helper.getWritableDatabase().insert(TABLE, null, values(item)) != -1;
	}

	public boolean updateRow(CategoryItem item) {
		return helper.getWritableDatabase().update(TABLE, values(item), "id = ?",
				new String[] { item.id }) > 0;
	}

	public boolean deleteRow(String id) {
		return helper.getWritableDatabase().delete(TABLE, "id = ?", new String[] { id }) > 0;
	}

	public void deleteAllRow() {
		helper.getWritableDatabase().delete(TABLE, null, null);
	}

	private ContentValues values(CategoryItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("sorder", item.sorder);
		values.put("status", item.status);
		values.put("name", item.name);
		values.put("created_at", item.createdAt);
		values.put("updated_at", item.updatedAt);
		values.put("type", item.type);
		values.put("thumb_url", item.thumb_url);
		values.put("thumbnail", item.thumbnail);
		values.put("last_check", item.lastCheckUpdated);
		return values;
	}

	private ArrayList<CategoryItem> query(String where, String[] args, String orderBy, String limit) {
		ArrayList<CategoryItem> rows = new ArrayList<CategoryItem>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, where, args, null, null,
				orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				CategoryItem item = new CategoryItem();
				item.id = cursor.getString(cursor.getColumnIndex("id"));
				item.sorder = cursor.getInt(cursor.getColumnIndex("sorder"));
				item.status = cursor.getString(cursor.getColumnIndex("status"));
				item.name = cursor.getString(cursor.getColumnIndex("name"));
				item.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
				item.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
				item.type = cursor.getString(cursor.getColumnIndex("type"));
				item.thumb_url = cursor.getString(cursor.getColumnIndex("thumb_url"));
				item.thumbnail = cursor.getString(cursor.getColumnIndex("thumbnail"));
				item.lastCheckUpdated = cursor.getLong(cursor.getColumnIndex("last_check"));
				rows.add(item);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
