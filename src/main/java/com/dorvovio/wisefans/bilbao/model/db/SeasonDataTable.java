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
		create(String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT)",
				seasonTable, "ID", colSeasonId, colTourId, colSeasonName));
	}

	/** Inserts each season or updates it by seasonId, then stores its matches; true when all were stored. */
	public synchronized boolean addOrUpdateListSeason(ArrayList<Season> list) {
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			for (Season season : list) {
				cv.clear();
				cv.put(colTourId, season.getTournamentId());
				cv.put(colSeasonName, season.getName());
				insertOrUpdate(db, seasonTable, colSeasonId, season.getId(), cv);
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
	public void clearDatabase(String tourId) {
		delete(seasonTable, colTourId + "=?", String.valueOf(tourId));
	}
}
