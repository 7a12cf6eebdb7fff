package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.bilbao.match.model.Season;

import java.util.ArrayList;

/**
 * Seasons of the tournaments in seasonTable, one row per seasonId; storing a season stores its
 * matches in the match table too.
 */
public class SeasonDataTable extends BaseDataTable {

	private final String seasonTable = "seasonTable";
	private final String colSeasonId = "seasonId";
	private final String colTourId = "tourId";
	private final String colSeasonName = "seasonName";

	public SeasonDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			String query = String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT)",
					seasonTable, "ID", colSeasonId, colTourId, colSeasonName);
			log(query);
			db.execSQL(query);
			db.close();
			tableCreated = true;
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	@Override
	public void upgradeDB() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + seasonTable);
			db.close();
			createTable();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Inserts each season or updates it by seasonId, then stores its matches. A null list stores
	 * nothing and gives false.
	 */
	public synchronized boolean addOrUpdateListSeason(ArrayList<Season> list) {
		if (list == null) {
			return false;
		}
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			for (Season season : list) {
				Cursor cur = db.rawQuery("SELECT " + colSeasonId + " FROM " + seasonTable + " WHERE " + colSeasonId + "=?",
						new String[] { season.getId() });
				cv.clear();
				cv.put(colTourId, season.getTournamentId());
				cv.put(colSeasonName, season.getName());
				if (cur.getCount() == 0) {
					cv.put(colSeasonId, season.getId());
					db.insert(seasonTable, null, cv);
				} else {
					db.update(seasonTable, cv, colSeasonId + "=?", new String[] { season.getId() });
				}
				cur.close();
				DBHelper.getInstance().getMatchTable().addOrUpdateListMatch(season.getListMatch());
			}
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
			success = false;
		}
		return success;
	}

	/** The seasons of a tournament, without their matches; empty, never null, when there are none. */
	public synchronized ArrayList<Season> getAllSeason(String tourId) {
		ArrayList<Season> list = new ArrayList<Season>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery("SELECT " + colSeasonId + "," + colSeasonName + " FROM " + seasonTable + " WHERE " + colTourId + "=?",
					new String[] { String.valueOf(tourId) });
			while (cur.moveToNext()) {
				Season season = new Season();
				season.setId(cur.getString(0));
				season.setName(cur.getString(1));
				season.setTournamentId(tourId);
				list.add(season);
			}
			cur.close();
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
		return list;
	}

	/** Removes the seasons of one tournament. */
	public synchronized void clearDatabase(String tourId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(seasonTable, colTourId + "=?", new String[] { String.valueOf(tourId) });
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	@Override
	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete(seasonTable, null, null);
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}
}
