/*
 * Maps MediaItem to and from rows of the media table and builds its queries: counts, per-album
 * lists with a type filter, every video, pages across albums and one random row. Sort and filter
 * types are indexes into SORTS and FILTERS. Rows are written and read by column name through
 * values and read.
 */
package com.dorvovio.wisefans.bilbao.media.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvovio.wisefans.bilbao.media.MediaItem;

import java.util.ArrayList;

/**
 * The cached photos and videos, one row per media id. Sort types: 0 newest update first, 1 oldest
 * first, 2 title, 3 most viewed, 4 most liked. Filter types: 0 all, 1 photos, 2 videos.
 */
public class MediaTable extends IdTable<MediaItem> {
	private static final String TABLE = "media";
	/**
	 * Each order ends with id, so rows with the same key keep a fixed order between queries and
	 * pages. COLLATE NOCASE sorts titles without regard to case.
	 */
	private static final String[] SORTS = { "updated_at DESC, id", "updated_at ASC, id",
			"title COLLATE NOCASE, id", "view_count DESC, id", "like_count DESC, id" };
	/**
	 * Index 0 is null, meaning no type condition.
	 */
	private static final String[] FILTERS = { null, MediaItem.PHOTO_STR, MediaItem.VIDEO_STR };

	MediaTable(SQLiteOpenHelper helper) {
		super(helper, TABLE);
	}

	void createTable(SQLiteDatabase db) {
		// Run through DBManager.onCreate when the database file is first made; the column names
		// here must match those in values and read.
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, album_id TEXT, type TEXT,"
				+ " title TEXT, description TEXT, url TEXT, thumb_url TEXT, like_count INTEGER,"
				+ " view_count INTEGER, comment_count INTEGER, created_at INTEGER,"
				+ " updated_at INTEGER, tag TEXT, status TEXT, width INTEGER, height INTEGER)");
	}

	/** The number of photos of one album. */
	public int fetchCountPhoto(String albumId) {
		return count("album_id = ? AND type = ?", albumId, MediaItem.PHOTO_STR);
	}

	public int fetchCountVideo() {
		return count("type = ?", MediaItem.VIDEO_STR);
	}

	public ArrayList<MediaItem> fetchAllRowsInAlbum(String albumId, int itemSortType,
			int filterType) {
		// A filter or sort type outside its array throws ArrayIndexOutOfBoundsException, since
		// there is no range check.
		if (FILTERS[filterType] == null) {
			return query("album_id = ?", new String[] { albumId }, SORTS[itemSortType], null);
		}
		return query("album_id = ? AND type = ?", new String[] { albumId, FILTERS[filterType] },
				SORTS[itemSortType], null);
	}

	/** The videos of every album. */
	public ArrayList<MediaItem> fetchAllVideoItem(int itemSortType) {
		return query("type = ?", new String[] { MediaItem.VIDEO_STR }, SORTS[itemSortType], null);
	}

	/** limit items of every album from offset on; photos only unless hasVideo. */
	public ArrayList<MediaItem> fetchLimittedRows(int offset, int limit, int sortType,
			boolean hasVideo) {
		// The limit string is SQLite's "offset,count" form: offset 20 and limit 10 give "20,10",
		// the 21st to 30th rows in sort order. With hasVideo both the where clause and its args
		// are null, so items of every type are returned.
		return query(hasVideo ? null : "type = ?",
				hasVideo ? null : new String[] { MediaItem.PHOTO_STR }, SORTS[sortType],
				offset + "," + limit);
	}

	/** A random video (or photo), or null when there is none. */
	public MediaItem fetchRandomRow(boolean video) {
		// randomRow orders by RANDOM() with a limit of 1.
		return randomRow(video ? MediaItem.VIDEO_STR : MediaItem.PHOTO_STR);
	}

	@Override
	String id(MediaItem item) {
		// updateRow uses this id to find the row it overwrites.
		return item.id;
	}

	@Override
	ContentValues values(MediaItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("album_id", item.albumID);
		values.put("type", item.type);
		values.put("title", item.title);
		values.put("description", item.description);
		values.put("url", item.url);
		// The item's urlThumbnail goes to the thumb_url column, the same name read uses to fill it
		// back.
		values.put("thumb_url", item.urlThumbnail);
		values.put("like_count", item.likeNo);
		values.put("view_count", item.viewNo);
		values.put("comment_count", item.commentNo);
		values.put("created_at", item.createdAt);
		values.put("updated_at", item.updatedAt);
		values.put("tag", item.tag);
		values.put("status", item.status);
		values.put("width", item.width);
		values.put("height", item.height);
		return values;
	}

	@Override
	MediaItem read(Cursor cursor) {
		// Columns are found by name, so their order in createTable does not matter.
		MediaItem item = new MediaItem();
		item.id = cursor.getString(cursor.getColumnIndex("id"));
		item.albumID = cursor.getString(cursor.getColumnIndex("album_id"));
		item.type = cursor.getString(cursor.getColumnIndex("type"));
		item.title = cursor.getString(cursor.getColumnIndex("title"));
		item.description = cursor.getString(cursor.getColumnIndex("description"));
		item.url = cursor.getString(cursor.getColumnIndex("url"));
		item.urlThumbnail = cursor.getString(cursor.getColumnIndex("thumb_url"));
		item.likeNo = cursor.getInt(cursor.getColumnIndex("like_count"));
		item.viewNo = cursor.getInt(cursor.getColumnIndex("view_count"));
		item.commentNo = cursor.getInt(cursor.getColumnIndex("comment_count"));
		item.createdAt = cursor.getLong(cursor.getColumnIndex("created_at"));
		item.updatedAt = cursor.getLong(cursor.getColumnIndex("updated_at"));
		item.tag = cursor.getString(cursor.getColumnIndex("tag"));
		item.status = cursor.getString(cursor.getColumnIndex("status"));
		item.width = cursor.getInt(cursor.getColumnIndex("width"));
		item.height = cursor.getInt(cursor.getColumnIndex("height"));
		return item;
	}
}
