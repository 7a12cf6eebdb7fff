/*
 * Stores tournaments (id, name, language) in one SQLite table and works with the season and match
 * tables reached through the DBHelper singleton. Writes insert or update a row by tournament id,
 * then pass that tournament's seasons to the season table. Reads filter on the request language
 * from Utils, except the single lookup by id. The "full" getters read tournaments here and then
 * attach seasons and matches from the other two tables. Each method that opens the database closes
 * it again on its normal path.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Season;
import com.dorvovio.wisefans.bilbao.match.model.Tournament;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Table includes information of tournaments:
 * 
 * [TourTable] containers:
 * - TourID
 * - TourName
 * - TourLang
 * 
 */

public class TournamentDataTable extends BaseDataTable {

    /**
     * Table and column names; tourId holds the tournament's own id as TEXT, separate from the
     * integer ID key column.
     */
    private final String tourTable = "tourTable";
    private final String colTourId = "tourId";
    private final String colTourName = "tourName";
    private final String colLang = "tourLang";

    /**
     * Database name and version are passed unchanged to the base class.
     */
    public TournamentDataTable(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, databaseVersion);
    }

    /**
     * Creates the table only while the inherited tableCreated flag is false; the flag is set only
     * after a create succeeds, so a failed attempt is retried on the next call.
     */
    public void initialize() {
        if (isTableExist() == false){
            createTable();
        }
    }

    private Boolean isTableExist() {
        return tableCreated;
    }

    @Override
    public void createTable() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("PRAGMA encoding = 'UTF-8'");

            // IF NOT EXISTS makes repeated calls harmless; tourId, name and language are TEXT, so
            // every id lookup below compares strings built with String.valueOf.
            String query = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
                    + "%s TEXT, %s TEXT, %s TEXT)";

            query = String.format(query, tourTable, "ID", colTourId, colTourName, colLang);
            log(query);

            db.execSQL(query);
            log("Table is created");
            db.close();
            // Reached only if execSQL did not throw; any exception skips this, is logged, and
            // leaves the flag false.
            tableCreated = true;
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    @Override
    public void upgradeDB() {
        // Drops the whole table, losing stored tournaments in every language, then recreates it
        // empty; season and match rows are not touched here.
        log("Upgrade db");
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + tourTable);
            db.close();
            createTable();
        } catch (Exception ex) {
            log(ex.toString());
        }

    }

    /**
     * Add one new tour to DB or update info to DB
     * 
     * @param tour
     * @return true if the tour was stored
     */
    public boolean addOrUpdateTour(Tournament tour) {
        boolean success = true;

        // Returns false when the database or the tour is null, and also when an exception is
        // logged.
        try {
            SQLiteDatabase db = getWritableDatabase();

            if (db != null && tour != null) {

                String query = "SELECT %s FROM %s WHERE %s=?";

                query = String.format(query, colTourId, tourTable, colTourId);

                // Looks the id up first: for a tour with id 7 the query runs with "7"; one row
                // leads to an update of name and language, no row to an insert that also stores
                // the id, and two or more rows to neither.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tour.getId())});

                ContentValues cv = new ContentValues();

                cv.put(colTourName, tour.getName());
                cv.put(colLang, tour.getLang());

                if (cur.getCount() == 1) {
                    db.update(tourTable, cv, colTourId + "=?", new String[] {String.valueOf(tour.getId())});
                }
                else if (cur.getCount() == 0){
                    cv.put(colTourId, tour.getId());
                    db.insert(tourTable, null, cv);
                }
                
                // Seasons are handed to the season table whether the tour row was inserted,
                // updated or left alone.
                ArrayList<Season> listSeason =  tour.getListSeason();
                DBHelper.getInstance().getSeasonTable().addOrUpdateListSeason(listSeason);

                cur.close();
                db.close();
            } else {
                success = false;
            }
        } catch (Exception ex) {
            log(ex.toString());
            success = false;
        }
        return success;
    }

    /**
     * A null or empty list returns false before the database is opened.
     */
    public synchronized boolean addOrUpdateListTour(ArrayList<Tournament> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        
        // With the sync flag on, tournaments of the current language are cleared with their
        // seasons and matches first, so the incoming list replaces them instead of merging.
        if(WebServiceConfig.sSyncMatches){
            log("sync matchesssssssssssssssssssssss");
            clearDatabase();
        }

        boolean success = true;
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                success = false;
            } else {
                // One ContentValues is reused; clearing it each pass stops a tourId put for an
                // insert from being carried into the next tour's update.
                ContentValues cv = new ContentValues();
                for (int i = 0; i < list.size(); i++) {
                    Tournament tour = list.get(i);

                    String query = "SELECT %s FROM %s WHERE %s=?";

                    query = String.format(query, colTourId, tourTable, colTourId);

                    Cursor cur = db.rawQuery(query, new String[]{String.valueOf(tour.getId())});

                    cv.clear();
                    cv.put(colTourName, tour.getName());
                    cv.put(colLang, tour.getLang());

                    // Any count other than zero updates, so duplicate rows are all updated here,
                    // unlike addOrUpdateTour.
                    if (cur.getCount() == 0) {// New tour, insert
                        cv.put(colTourId, tour.getId());
                        db.insert(tourTable, null, cv);
                    } else {// Update
                        db.update(tourTable, cv, colTourId + "=?", new String[] {String.valueOf(tour.getId())});
                    }

                    ArrayList<Season> listSeason = tour.getListSeason();


                    dbHelper.getSeasonTable().addOrUpdateListSeason(listSeason);

                    cur.close();
                }
                // Closed once after the loop; if an exception stops the loop, tours already
                // written stay written and the method returns false.
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
            success = false;
        }

        return success;
    }

    /**
     * Get list of tournaments
     * 
     * @return List<Tournament>
     */
    public synchronized List<Tournament> getListTournament() {
        // Returns an empty list, not null, when nothing matches, the database is null or an
        // exception is logged.
        List<Tournament> tournaments = new ArrayList<Tournament>();

        try {
            SQLiteDatabase db = getReadableDatabase();

            if (db != null) {
                String query = "SELECT %s,%s,%s FROM %s WHERE %s = ?";

                query = String.format(query, colTourId, colTourName, colLang, tourTable, colLang);
                log(query);
                // Only rows whose stored language equals Utils.getLanguageforRequest() are
                // returned; tours saved under another language stay hidden.
                Cursor cur = db.rawQuery(query, new String[] {String.valueOf(Utils.getLanguageforRequest())});

                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    // The do/while is entered only after the count check above has shown at least
                    // one row.
                    cur.moveToFirst();

                    do {
                        Tournament tour = new Tournament();

                        String id = cur.getString(cur.getColumnIndex(colTourId));
                        tour.setId(id);

                        String name = cur.getString(cur.getColumnIndex(colTourName));
                        tour.setName(name);

                        String lang = cur.getString(cur.getColumnIndex(colLang));
                        tour.setLang(lang);

                        tournaments.add(tour);
                    } while (cur.moveToNext());

                    cur.close();
                    db.close();
                }

            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return tournaments;
    }

    /**
     * Get one tournament
     *
     * @return Tournament
     */
    public synchronized Tournament getTournament(String tournamentID) {
        // Looks up by id alone, with no language filter; stays null when nothing matches or an
        // exception is logged.
        Tournament tournaments = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            if (db != null) {
                String query = "SELECT %s,%s,%s FROM %s WHERE %s = ?";

                query = String.format(query, colTourId, colTourName, colLang, tourTable, colTourId);
                log(query);
                Cursor cur = db.rawQuery(query, new String[] {String.valueOf(tournamentID)});

                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    // If several rows share the id, only the first is read.
                    if (cur.moveToFirst()) {
                        tournaments = new Tournament();

                        String id = cur.getString(cur.getColumnIndex(colTourId));
                        tournaments.setId(id);

                        String name = cur.getString(cur.getColumnIndex(colTourName));
                        tournaments.setName(name);

                        String lang = cur.getString(cur.getColumnIndex(colLang));
                        tournaments.setLang(lang);
                    }

                    cur.close();
                    db.close();
                }

            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return tournaments;
    }
    public List<Tournament> getFullListTournament() {
        
        DBHelper dbHelper = DBHelper.getInstance();
        
        // Starts from the language-filtered list, then for each tour loads its seasons and each
        // season's matches; a tour whose season list is null is returned without seasons being
        // set.
        List<Tournament> list = getListTournament();

        for (Tournament tour : list) {
            ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tour.getId());
            if (listSeason != null) {
                for (Season season : listSeason) {
                    ArrayList<Match> listMatch = dbHelper.getMatchTable().getAllMatchById(tour.getId(), season.getId());
                    if (listMatch != null) {
                        // Matches and then seasons are ordered by their own compareTo before being
                        // attached.
                        Collections.sort(listMatch);
                        season.setListMatch(listMatch);
                    }
                }

                Collections.sort(listSeason);
                tour.setListSeason(listSeason);
            }
        }
        return list;
    }
    
    /**
     * Get one tournament full data with tournament id
     * @param tourId
     * @return the tournament, or null if not found
     */
    public Tournament getTournamentById(String tourId) {
        
        DBHelper dbHelper = DBHelper.getInstance();
        
        // Same assembly as the full list but for one id, without the language filter and without
        // sorting; match lists are attached as returned, even null.
        Tournament tournament = getTournament(tourId);
        
        if (tournament != null) {
            ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tournament.getId());
            if (listSeason != null) {
                for (Season season : listSeason) {
                    ArrayList<Match> listMatch = dbHelper.getMatchTable().getAllMatchById(tournament.getId(),season.getId());
                    season.setListMatch(listMatch);
                }
            }
            
            tournament.setListSeason(listSeason);
        }
        return tournament;
    }

    /**
     * Get one random tournament in the request language
     * @return the tournament, or null if none
     */
    public synchronized Tournament getRandomTour() {

        Tournament tournament = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            if (db != null) {
                // RANDOM() with LIMIT 1 picks one row among the current-language tournaments on
                // each call; null when there are none.
                String query = "SELECT %s,%s,%s FROM %s WHERE %s=? ORDER BY RANDOM() LIMIT 1";

                query = String.format(query, colTourId, colTourName, colLang, tourTable, colLang);

                log(query);

                Cursor cur = db.rawQuery(query, new String[] {String.valueOf(Utils.getLanguageforRequest())});

                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    if (cur.moveToFirst()) {
                        tournament = new Tournament();

                        String id = cur.getString(cur.getColumnIndex(colTourId));
                        tournament.setId(id);

                        String name = cur.getString(cur.getColumnIndex(colTourName));
                        tournament.setName(name);

                        String lang = cur.getString(cur.getColumnIndex(colLang));
                        tournament.setLang(lang);
                    }
                    cur.close();
                    db.close();
                }

            }
        } catch (Exception ex) {
            log(ex.toString());
        }

        return tournament;

    }

    @Override
    public synchronized void clearDatabase() {
        DBHelper dbHelper = DBHelper.getInstance();
        try{
            // Removal goes child first: matches of each season, then seasons of each tour, then
            // the tour rows, since the tour and season ids needed to find the child rows come from
            // rows deleted later.
            List<Tournament> listTournamet = getListTournament();

            for (Tournament tournament : listTournamet) {

                ArrayList<Season> listSeason = dbHelper.getSeasonTable().getAllSeason(tournament.getId());

                for (Season season : listSeason) {
                    dbHelper.getMatchTable().clearDatabase(season.getId());
                }

                dbHelper.getSeasonTable().clearDatabase(tournament.getId());
            }

            SQLiteDatabase db = getWritableDatabase();
            if(db == null){
                return;
            }else{              
                // Deletes only tournaments in the request language; rows in other languages are
                // kept.
                db.delete(tourTable, "tourLang=?", new String[]{Utils.getLanguageforRequest()});
                
                db.close();
            }
        }catch (Exception ex) {
            log(ex.toString());
        }
    }
}
