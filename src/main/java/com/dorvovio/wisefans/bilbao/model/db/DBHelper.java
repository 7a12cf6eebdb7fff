/*
 * Builds one helper object per table, all over the same file name and version, and hands them out
 * from one lazily made shared instance. destroy closes them all, and the next getInstance then
 * builds them again.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.Context;

import com.dorvovio.wisefans.bilbao.app.WISeFansApp;

/**
 * Holds the tables of the app's database; all of them live in one SQLite file.
 */
public class DBHelper {
	public static final String DB_NAME = "wisefans.db";
	public static final int DB_VERSION = 2;

	private static DBHelper instance;

	private final PlayerDataTable playerTable;
	private final PostDataTable postTable;
	private final NewsDataTable newsTable;
	private final TournamentDataTable tournamentTable;
	private final SeasonDataTable seasonTable;
	private final MatchDataTable matchTable;
	private final CastDataTable castTable;

	private DBHelper(Context context) {
		// The file keeps a single version number, so after DB_VERSION rises only the first helper
		// that opens the database gets onUpgrade; the others then find it already current.
		playerTable = new PlayerDataTable(context, DB_NAME, DB_VERSION);
		playerTable.initialize();
		postTable = new PostDataTable(context, DB_NAME, DB_VERSION);
		newsTable = new NewsDataTable(context, DB_NAME, DB_VERSION);
		newsTable.initialize();
		tournamentTable = new TournamentDataTable(context, DB_NAME, DB_VERSION);
		tournamentTable.initialize();
		seasonTable = new SeasonDataTable(context, DB_NAME, DB_VERSION);
		seasonTable.createTable();
		matchTable = new MatchDataTable(context, DB_NAME, DB_VERSION);
		matchTable.createTable();
		castTable = new CastDataTable(context, DB_NAME, DB_VERSION);
		castTable.createTable();
	}

	public static synchronized DBHelper getInstance() {
		if (instance == null) {
			// The context comes from the application object rather than from a caller, so callers
			// pass none.
			instance = new DBHelper(WISeFansApp.getContext());
		}
		return instance;
	}

	public PlayerDataTable getPlayerTable() {
		return playerTable;
	}

	public PostDataTable getPostTable() {
		return postTable;
	}

	public NewsDataTable getNewsTable() {
		return newsTable;
	}

	public TournamentDataTable getTournamentTable() {
		return tournamentTable;
	}

	public SeasonDataTable getSeasonTable() {
		return seasonTable;
	}

	public MatchDataTable getMatchTable() {
		return matchTable;
	}

	public CastDataTable getCastTable() {
		return castTable;
	}

	public synchronized void destroy() {
		playerTable.close();
		postTable.close();
		newsTable.close();
		tournamentTable.close();
		seasonTable.close();
		matchTable.close();
		castTable.close();
		// Clearing the reference after closing means a later getInstance reopens every table
		// instead of handing out closed helpers.
		instance = null;
	}
}
