/*
 * Caches matches in matchTable keyed by the matchId text. addOrUpdateListMatch updates the row
 * with the same matchId or inserts a new one, and reads rebuild Match objects from the eleven
 * listed columns. The start in epoch milliseconds (matchTime) serves only the upcoming-match
 * filter. Every method opens, uses and closes the database itself; failures are logged and give
 * false, an empty list or null.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Team;

import java.util.ArrayList;

/**
 * Matches in matchTable, one row per matchId, with both teams and the start both as given
 * (startTime, GMT) and in epoch ms (matchTime), which finds the upcoming ones.
 */
public class MatchDataTable extends BaseDataTable {

	private final String matchTable = "matchTable";
	private final String colMatchId = "matchId";
	private final String colTourId = "tourId";
	private final String colSeasonId = "seasonId";
	private final String colHomeName = "homeName";
	private final String colHomeLogo = "homeLogo";
	private final String colAwayName = "awayName";
	private final String colAwayLogo = "awayLogo";
	private final String colRatio = "ratio";
	private final String colStartTime = "startTime";
	private final String colGMT = "gmt";
	private final String colDisplayTime = "displayTime";
	private final String colMatchTime = "matchTime";

	/**
	 * query reads these columns by index in exactly this order, 0 to 10; matchTime is left out and
	 * so is never read back.
	 */
	private final String columns = colMatchId + "," + colTourId + "," + colSeasonId + "," + colHomeName + "," + colHomeLogo + ","
			+ colAwayName + "," + colAwayLogo + "," + colRatio + "," + colStartTime + "," + colGMT + "," + colDisplayTime;

	public MatchDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	@Override
	public void createTable() {
		create(String.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER)",
				matchTable, "ID", colMatchId, colTourId, colSeasonId, colHomeName, colHomeLogo, colAwayName, colAwayLogo,
				colRatio, colStartTime, colGMT, colDisplayTime, colMatchTime));
	}

	/** Inserts each match or updates it by matchId; true when all were stored. */
	public synchronized boolean addOrUpdateListMatch(ArrayList<Match> list) {
		boolean success = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// One ContentValues is reused and must be cleared each round. insertOrUpdate adds
			// matchId to it on insert, and a leftover matchId would rewrite the key of the next
			// match if that one is updated.
			ContentValues cv = new ContentValues();
			for (Match match : list) {
				cv.clear();
				cv.put(colTourId, match.getTournamentId());
				cv.put(colSeasonId, match.getSeasonId());
				cv.put(colHomeName, match.getTeamHome().getName());
				cv.put(colHomeLogo, match.getTeamHome().getLogoLink());
				cv.put(colAwayName, match.getTeamAway().getName());
				cv.put(colAwayLogo, match.getTeamAway().getLogoLink());
				cv.put(colRatio, match.getRatio());
				cv.put(colStartTime, match.getStartTime());
				cv.put(colGMT, match.getGMT());
				cv.put(colDisplayTime, match.getDisplayTime());
				// matchTime is the start in epoch milliseconds and is the only column that is
				// compared as a number.
				cv.put(colMatchTime, match.getStartTimeByLong());
				insertOrUpdate(db, matchTable, colMatchId, match.getId(), cv);
			}
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
			success = false;
		}
		return success;
	}

	/** The matches of one season of a tournament, in no order; empty when there are none. */
	public synchronized ArrayList<Match> getAllMatchById(String tourId, String seasonId) {
		// String.valueOf turns a null id into the text "null", so a null argument is searched as
		// that word rather than throwing.
		return query("SELECT " + columns + " FROM " + matchTable + " WHERE " + colTourId + "=? AND " + colSeasonId + "=?",
				new String[] { String.valueOf(tourId), String.valueOf(seasonId) });
	}

	/** One match of the tournament that has not started yet, picked at random; null if none. */
	public synchronized Match getRandomUpcommingMatch(String tourId) {
		// The bound time is text, but matchTime has integer affinity, so SQLite converts the
		// argument to a number before comparing: with the clock at 4000, a match at 5000 qualifies
		// and one at 3000 does not. RANDOM() with LIMIT 1 then picks one of the rows that qualify.
		ArrayList<Match> list = query("SELECT " + columns + " FROM " + matchTable + " WHERE " + colTourId + "=? AND " + colMatchTime
				+ ">? ORDER BY RANDOM() LIMIT 1", new String[] { String.valueOf(tourId), String.valueOf(System.currentTimeMillis()) });
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<Match> query(String query, String[] args) {
		ArrayList<Match> list = new ArrayList<Match>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cur = db.rawQuery(query, args);
			// If an exception is thrown after some rows were read, the rows added so far are still
			// returned.
			while (cur.moveToNext()) {
				Match match = new Match();
				match.setId(cur.getString(0));
				match.setTournamentId(cur.getString(1));
				match.setSeasonId(cur.getString(2));
				match.setTeamHome(new Team(cur.getString(3), cur.getString(4)));
				match.setTeamAway(new Team(cur.getString(5), cur.getString(6)));
				match.setRatio(cur.getString(7));
				match.setStartTime(cur.getString(8));
				match.setGMT(cur.getString(9));
				match.setDisplayTime(cur.getString(10));
				list.add(match);
			}
			cur.close();
			db.close();
		} catch (Exception ex) {
			log(ex.toString());
		}
		return list;
	}

	/** Removes the matches of one season. */
	public void clearDatabase(String seasonId) {
		delete(matchTable, colSeasonId + "=?", String.valueOf(seasonId));
	}
}
