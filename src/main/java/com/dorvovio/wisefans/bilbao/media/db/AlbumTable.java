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
public class AlbumTable extends IdTable<CategoryItem> {
	private static final String TABLE = "album";
	private static final String[] SORTS = { "updated_at DESC, sorder", "updated_at ASC, sorder",
			"name COLLATE NOCASE, sorder" };

	/**
	 * The server's time of the last media list fetched (MediaWebService.getMediaList), kept
	 * here until that album's sync succeeds and stores it as its lastCheckUpdated.
	 */
	public long lastUpdatedTimeTmp;

	AlbumTable(SQLiteOpenHelper helper) {
		super(helper, TABLE);
	}

	void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, sorder INTEGER, status TEXT,"
				+ " name TEXT, created_at INTEGER, updated_at INTEGER, type TEXT, thumb_url TEXT,"
				+ " thumbnail TEXT, last_check INTEGER)");
	}

	/** The number of photo albums. */
	public int fetchPhotoCount() {
		return count("type = ?", CategoryItem.TYPE_PHOTO);
	}

	/** limit albums from offset on in the sort order; photo albums only unless hasVideo. */
	public ArrayList<CategoryItem> fetchLimittedRows(int offset, int limit, int sortType,
			boolean hasVideo) {
		return query(hasVideo ? null : "type = ?",
				hasVideo ? null : new String[] { CategoryItem.TYPE_PHOTO }, SORTS[sortType],
				offset + "," + limit);
	}

	public CategoryItem fetchRow(String id) {
		ArrayList<CategoryItem> rows = query("id = ?", new String[] { id }, null, null);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A random photo album, or null when there is none. */
	public CategoryItem fetchRandomRow() {
		return randomRow(CategoryItem.TYPE_PHOTO);
	}

	@Override
	String id(CategoryItem item) {
		return item.id;
	}

	@Override
	ContentValues values(CategoryItem item) {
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

	@Override
	CategoryItem read(Cursor cursor) {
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
		return item;
	}
}
