/*
 * Stores the cast as plain rows in castTable, each tagged with its category, and reads them back
 * as Cast objects, either by category in castOrder or as one random row. Every method opens the
 * database, does its work and closes it; errors are logged and come back as an empty list, null or
 * false rather than as exceptions. Rows are only ever inserted, never matched by castId, so
 * storing a member that is already there adds a second row; deleteByCategory removes all rows of a
 * category.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.bilbao.model.vo.Cast;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the cast in castTable, one row per member, under the member's category ("player" or
 * "technical").
 */
public class CastDataTable extends BaseDataTable {

	private final String castTable = "castTable";

	private final String colCastId = "castId";
	private final String colCastName = "castName";
	private final String colCastPosition = "castPosition";
	private final String colCastCategory = "castCategory";
	private final String colCastOrder = "castOrder";
	private final String colCastThumbnail = "castThumbnail";
	private final String colCastHtmlUrl = "castHtmlUrl";
	private final String colCastWebUrl = "castWebUrl";

	public CastDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		create(String.format(
				"CREATE TABLE IF NOT EXISTS %s(%s INTEGER, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT)",
				castTable, colCastId, colCastName, colCastPosition, colCastCategory, colCastOrder,
				colCastThumbnail, colCastHtmlUrl, colCastWebUrl));
	}

	/** The members of the category in squad order; empty when none is stored. */
	public synchronized List<Cast> getAllCast(String category) {
		List<Cast> list = new ArrayList<Cast>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			// Filters on the exact category text and sorts by castOrder ascending; rows with equal
			// castOrder come in no set order.
			Cursor cur = db.query(castTable, null, colCastCategory + " = ?", new String[] { category },
					null, null, colCastOrder);
			while (cur.moveToNext()) {
				list.add(read(cur));
			}
			cur.close();
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
		return list;
	}

	public void deleteByCategory(String category) {
		delete(castTable, colCastCategory + " = ?", category);
	}

	/** Stores the members; true when all of them were stored. */
	public synchronized boolean addCastList(List<Cast> castList) {
		// ok becomes true only when every insert call and the close ran without throwing; an empty
		// list also gives true.
		boolean ok = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			for (Cast cast : castList) {
				ContentValues cv = new ContentValues();
				cv.put(colCastId, cast.castId);
				cv.put(colCastName, cast.castName);
				cv.put(colCastPosition, cast.castPosition);
				cv.put(colCastCategory, cast.category);
				cv.put(colCastOrder, cast.castOrder);
				cv.put(colCastThumbnail, cast.thumbnail);
				cv.put(colCastHtmlUrl, cast.castHtmlUrl);
				cv.put(colCastWebUrl, cast.castWebUrl);
				db.insert(castTable, null, cv);
			}
			db.close();
			ok = true;
		} catch (Exception ex) {
			log(ex.toString());
		}
		return ok;
	}

	/** One stored member of any category, picked at random; null when none is stored. */
	public synchronized Cast getRandomCast() {
		Cast cast = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The last two arguments are ORDER BY RANDOM() and LIMIT 1, so SQLite shuffles the
			// whole table and keeps the first row; an empty table leaves cast null.
			Cursor cur = db.query(castTable, null, null, null, null, null, "RANDOM()", "1");
			if (cur.moveToFirst()) {
				cast = read(cur);
			}
			cur.close();
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
		return cast;
	}

	/**
	 * Columns are found by name, so the column order in createTable does not matter here.
	 */
	private Cast read(Cursor cur) {
		Cast cast = new Cast();
		cast.castId = cur.getInt(cur.getColumnIndex(colCastId));
		cast.castName = cur.getString(cur.getColumnIndex(colCastName));
		cast.castPosition = cur.getString(cur.getColumnIndex(colCastPosition));
		cast.category = cur.getString(cur.getColumnIndex(colCastCategory));
		cast.castOrder = cur.getInt(cur.getColumnIndex(colCastOrder));
		cast.thumbnail = cur.getString(cur.getColumnIndex(colCastThumbnail));
		cast.castHtmlUrl = cur.getString(cur.getColumnIndex(colCastHtmlUrl));
		cast.castWebUrl = cur.getString(cur.getColumnIndex(colCastWebUrl));
		return cast;
	}
}
