/*
 * Keeps a local SQLite table, playerTable, of PlayerVO records and maps rows to and from those
 * objects. initialize or createTable builds the 28-column table and records success in the
 * inherited tableCreated flag; upgradeDB drops and rebuilds it. addPlayerList writes lists as an
 * upsert keyed on playerId, updatePlayer rewrites a subset of columns for one existing player, and
 * the three readers fill PlayerVO objects using the same column constants. Each operation opens
 * its own database handle and closes it when done. Exceptions are logged and swallowed, so
 * failures show up as null, false, partial results or no change rather than as thrown errors.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.util.Vector;

public class PlayerDataTable extends BaseDataTable {

	/**
	 * Column names are shared by the CREATE statement, the SELECT lists and the ContentValues
	 * keys. ID and playerId are written as literals instead. Because createTable uses IF NOT
	 * EXISTS, renaming a constant does not alter an existing table until upgradeDB rebuilds it.
	 */
	private final String colPlayerFavorite = "playerFavorite";
	private final String colPlayerFacebook = "playerFacebook";
	private final String colPlayerTwitter = "playerTwitter";
	private final String colPlayerUpdateTime = "playerUpdateTime";
	private final String colPlayerName = "playerName";
	private final String colPlayerPopularName = "playerPopularName";
	private final String colPlayerBirthday = "playerBirthday";
	private final String colPlayerPlaceOfBirth = "playerPlaceOfBirth";
	private final String colPlayerNumber = "playerNumber";
	private final String colPlayerPosition = "playerPosition";
	private final String colPlayerJoinedDate = "playerJoinedDate";
	private final String colPlayerPreviousClub = "playerPreviousClub";
	private final String colPlayerBiography = "playerBiography";
	private final String colPlayerImageLink = "playerImageLink";
	private final String colPlayerImagePath = "playerImagePath";
	private final String colPlayerStatus = "playerStatus";
	private final String colPlayerHide = "playerHide";
	/**
	 * These five values have no player prefix, and getRandomPlayer's WHERE clause spells
	 * LatestPost literally, so that query must change together with this value.
	 */
	private final String colPlayerLatestPost = "LatestPost";
	private final String colPlayerLatestPostType = "LatestPostType";
	private final String colPlayerUreadCount = "UreadCount";
	private final String colPlayerLatestPostTime = "LatestPostTime";
	private final String colPlayerViewCount = "WFViewCount";
	private final String colPlayerLikeCount = "WFLikeCount";
	private final String colPlayerLiked = "WFLiked";
	private final String colPlayerMyPostOnly = "MyPostOnly";
	private final String colPlayerSorder = "sorder";

	public PlayerDataTable(Context context, String db_name, int db_version) {
		super(context, db_name, db_version);
	}

	/**
	 * Creates the table only while tableCreated is false. createTable sets the flag only after the
	 * CREATE succeeds, so a failed attempt is retried on the next call.
	 */
	public void initialize() {
		if (!isTableExist()) {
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
			// Column types follow position in this template, not the names. The n-th %s after the
			// table name gets the n-th type, so playerId is TEXT, playerFavorite INTEGER and
			// playerBiography TEXT. Reordering the format arguments below therefore silently
			// changes column types.
			String sql = "CREATE TABLE IF NOT EXISTS %s("
					+ "%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
					+ "%s TEXT,"
					+ "%s INTEGER,"
					+ "%s TEXT, "
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s TEXT,"
					+ "%s INTEGER,"
					+ "%s INTEGER, "
					+ "%s INTEGER,"
					+ "%s TEXT,"
					+ "%s TEXT, "
					+ "%s INTEGER,"
					+ "%s TEXT, "
					+ "%s INTEGER, "
					+ "%s INTEGER, "
					+ "%s INTEGER, "
					+ "%s INTEGER, "
					+ "%s INTEGER)";
			// The arguments give ID and playerId, then all 26 column constants, 28 columns in
			// total.
			sql = String.format(sql, "playerTable",
					"ID", "playerId", colPlayerFavorite,
					colPlayerFacebook, colPlayerBirthday, colPlayerTwitter,
					colPlayerUpdateTime, colPlayerStatus, colPlayerName,
					colPlayerPopularName, colPlayerPlaceOfBirth,
					colPlayerNumber, colPlayerPosition, colPlayerJoinedDate,
					colPlayerPreviousClub, colPlayerBiography, colPlayerViewCount,
					colPlayerLikeCount, colPlayerLiked, colPlayerImageLink,
					colPlayerImagePath, colPlayerHide, colPlayerLatestPost,
					colPlayerUreadCount, colPlayerLatestPostTime,
					colPlayerMyPostOnly, colPlayerLatestPostType, colPlayerSorder);
			log(sql);
			db.execSQL(sql);
			db.close();
			// The flag is set only after the statement ran, so an exception leaves it false.
			tableCreated = true;
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	@Override
	public void upgradeDB() {
		log("Upgrade db");
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Dropping discards every stored player; createTable then builds an empty table with
			// the current column list.
			String sql = "DROP TABLE IF EXISTS playerTable";
			db.execSQL(sql);
			db.close();
			createTable();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Returns players whose status is exactly 'actived', sorted by popular name ascending. The
	 * result is null when no row matches, an empty Vector if the handle is null, and the rows read
	 * so far if an exception occurs, so callers must check for null before iterating. These
	 * readers and writers are synchronized on this instance; createTable, upgradeDB and initialize
	 * are not.
	 */
	public synchronized Vector<PlayerVO> getAllPlayers() {
		Vector<PlayerVO> players = new Vector<PlayerVO>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Nineteen columns are selected, with playerPopularName appearing twice. The last
				// three format arguments fill the FROM table, the WHERE column and the ORDER BY
				// column.
				String sql = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
						+ " FROM %s" + " WHERE %s =" + "'actived'"
						+ " ORDER BY %s ASC";
				sql = String.format(sql, 
						"playerId",
						 colPlayerFavorite,colPlayerImageLink,colPlayerName, colPlayerPopularName,
						colPlayerPosition,colPlayerFacebook,  colPlayerTwitter,
						colPlayerHide, colPlayerLatestPost,
						colPlayerUreadCount, colPlayerLatestPostTime, colPlayerStatus,
						colPlayerViewCount, colPlayerMyPostOnly,colPlayerLatestPostType,
						colPlayerPopularName, colPlayerNumber,colPlayerSorder,
						"playerTable",  colPlayerStatus, colPlayerPopularName);

				log(sql);
				Cursor cur = db.rawQuery(sql, new String[] {});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
					players = null;
				} else {
					cur.moveToFirst();
					// The do-while is safe because the count check above guarantees at least one
					// row after moveToFirst.
					do {
						PlayerVO vo = new PlayerVO();
						// Columns are found by name, so the SELECT order does not matter. Every
						// name read here must appear in the SELECT list, though, or getColumnIndex
						// gives -1 and the read fails into the catch block.
						vo.id = (cur.getString(cur.getColumnIndex("playerId")));
						vo.is_favorite = (cur.getInt(cur.getColumnIndex(colPlayerFavorite)));
						vo.name = (cur.getString(cur.getColumnIndex(colPlayerName)));
						vo.number = (cur.getString(cur.getColumnIndex(colPlayerNumber)));
						vo.popular_name = (cur.getString(cur.getColumnIndex(colPlayerPopularName)));
						vo.position = (cur.getString(cur.getColumnIndex(colPlayerPosition)));
						vo.image = (cur.getString(cur.getColumnIndex(colPlayerImageLink)));
						vo.facebook = (cur.getString(cur.getColumnIndex(colPlayerFacebook)));
						vo.twitter = (cur.getString(cur.getColumnIndex(colPlayerTwitter)));
						vo.hide = (cur.getInt(cur.getColumnIndex(colPlayerHide)));
						vo.latest_post = (cur
								.getString(cur.getColumnIndex(colPlayerLatestPost)));
						vo.uread_count = (cur.getInt(cur.getColumnIndex(colPlayerUreadCount)));
						vo.latest_post_time = (cur.getLong(cur.getColumnIndex(colPlayerLatestPostTime)));
						vo.status = (cur.getString(cur.getColumnIndex(colPlayerStatus)));
						vo.WF_view_count = (cur.getInt(cur
								.getColumnIndex(colPlayerViewCount)));
						vo.myPostOnly = (cur.getInt(cur
								.getColumnIndex(colPlayerMyPostOnly)));
						vo.latest_post_type = (cur.getInt(cur.getColumnIndex(colPlayerLatestPostType)));
						vo.sorder = (cur.getInt(cur.getColumnIndex(colPlayerSorder)));

						players.add(vo);
					} while (cur.moveToNext());
					cur.close();
					db.close();
				}
			}

		} catch (Exception ex) {
			log(ex.toString());
		}
		return players;
	}
	/**
	 * Picks one random player whose status is not 'deleted' and whose LatestPost is not empty. SQL
	 * comparisons with NULL are never true, so rows with a NULL status or NULL LatestPost are
	 * skipped as well. Returns null when no row qualifies.
	 */
	public synchronized PlayerVO getRandomPlayer() {
		PlayerVO vo = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				String sql = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
						+ " FROM %s"
						+ " WHERE %s !='deleted' AND LatestPost!=''"
						+ " ORDER BY RANDOM() LIMIT 1";
				sql = String.format(sql, "playerId",
						colPlayerFavorite,colPlayerImageLink,colPlayerName, colPlayerPopularName,
						colPlayerPosition,colPlayerFacebook,  colPlayerTwitter,
						colPlayerHide, colPlayerLatestPost,
						colPlayerUreadCount, colPlayerLatestPostTime, colPlayerStatus,
						colPlayerViewCount, colPlayerMyPostOnly,colPlayerLatestPostType,
						colPlayerNumber,colPlayerSorder,	"playerTable",  colPlayerStatus);
				Cursor cur = db.rawQuery(sql, new String[] {});
				// LIMIT 1 caps the count at one, so any count other than 1 means no row qualified.
				if (cur.getCount() != 1) {
					cur.close();
					db.close();
					vo = null;
				} else {
					cur.moveToFirst();
					vo = new PlayerVO();
					vo.id = (cur.getString(cur.getColumnIndex("playerId")));
					vo.is_favorite = (cur.getInt(cur.getColumnIndex(colPlayerFavorite)));
					vo.name = (cur.getString(cur.getColumnIndex(colPlayerName)));
					vo.number = (cur.getString(cur.getColumnIndex(colPlayerNumber)));
					vo.popular_name = (cur.getString(cur.getColumnIndex(colPlayerPopularName)));
					vo.position = (cur.getString(cur.getColumnIndex(colPlayerPosition)));
					vo.image = (cur.getString(cur.getColumnIndex(colPlayerImageLink)));
					vo.facebook = (cur.getString(cur.getColumnIndex(colPlayerFacebook)));
					vo.twitter = (cur.getString(cur.getColumnIndex(colPlayerTwitter)));
					vo.hide = (cur.getInt(cur.getColumnIndex(colPlayerHide)));
					vo.latest_post = (cur
							.getString(cur.getColumnIndex(colPlayerLatestPost)));
					vo.uread_count = (cur.getInt(cur.getColumnIndex(colPlayerUreadCount)));
					vo.latest_post_time = (cur.getLong(cur.getColumnIndex(colPlayerLatestPostTime)));
					vo.status = (cur.getString(cur.getColumnIndex(colPlayerStatus)));
					vo.WF_view_count = (cur.getInt(cur.getColumnIndex(colPlayerViewCount)));
					vo.myPostOnly = (cur.getInt(cur.getColumnIndex(colPlayerMyPostOnly)));
					vo.latest_post_type = (cur.getInt(cur.getColumnIndex(colPlayerLatestPostType)));
					vo.sorder = (cur.getInt(cur.getColumnIndex(colPlayerSorder)));
					cur.close();
					db.close();
					WFLog.getInstance().logD("Plyaerdatatable",
							"getPlayer vo.WF_view_count = " + vo.WF_view_count);
				}
			}

		} catch (Exception ex) {
			log(ex.toString());
		}
		return vo;
	}
	/**
	 * Looks up a player by playerId through a bound parameter. The schema does not make playerId
	 * unique, so if two rows share an id the count is 2 and this returns null, just as for a
	 * missing id.
	 */
	public synchronized PlayerVO getPlayer(String Id) {
		PlayerVO vo = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				String sql = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
						+ " FROM %s"
						+ " WHERE %s=?";
				sql = String.format(sql, "playerId",
						colPlayerFavorite,colPlayerImageLink,colPlayerName,
						colPlayerPopularName,colPlayerPosition,colPlayerFacebook,
						colPlayerTwitter,colPlayerHide, colPlayerLatestPost,
						colPlayerUreadCount, colPlayerLatestPostTime, colPlayerStatus,
						colPlayerViewCount, colPlayerMyPostOnly,colPlayerLatestPostType,
						colPlayerNumber,colPlayerSorder,	"playerTable",
						"playerId");
				// String.valueOf turns a null Id into the text "null", which is then searched for
				// as an ordinary id.
				Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(Id)});
				if (cur.getCount() != 1) {
					cur.close();
					db.close();
					vo = null;
				} else {
					cur.moveToFirst();
					vo = new PlayerVO();
					vo.id = (cur.getString(cur.getColumnIndex("playerId")));
					vo.is_favorite = (cur.getInt(cur.getColumnIndex(colPlayerFavorite)));
					vo.name = (cur.getString(cur.getColumnIndex(colPlayerName)));
					vo.number = (cur.getString(cur.getColumnIndex(colPlayerNumber)));
					vo.popular_name = (cur.getString(cur.getColumnIndex(colPlayerPopularName)));
					vo.position = (cur.getString(cur.getColumnIndex(colPlayerPosition)));
					vo.image = (cur.getString(cur.getColumnIndex(colPlayerImageLink)));
					vo.facebook = (cur.getString(cur.getColumnIndex(colPlayerFacebook)));
					vo.twitter = (cur.getString(cur.getColumnIndex(colPlayerTwitter)));
					vo.hide = (cur.getInt(cur.getColumnIndex(colPlayerHide)));
					vo.latest_post = (cur
							.getString(cur.getColumnIndex(colPlayerLatestPost)));
					vo.uread_count = (cur.getInt(cur.getColumnIndex(colPlayerUreadCount)));
					vo.latest_post_time = (cur.getLong(cur.getColumnIndex(colPlayerLatestPostTime)));
					vo.status = (cur.getString(cur.getColumnIndex(colPlayerStatus)));
					vo.WF_view_count = (cur.getInt(cur.getColumnIndex(colPlayerViewCount)));
					vo.myPostOnly = (cur.getInt(cur.getColumnIndex(colPlayerMyPostOnly)));
					vo.latest_post_type = (cur.getInt(cur.getColumnIndex(colPlayerLatestPostType)));
					vo.sorder = (cur.getInt(cur.getColumnIndex(colPlayerSorder)));
					cur.close();
					db.close();					
					WFLog.getInstance().logD("Plyaerdatatable",
							"getPlayer vo.WF_view_count = " + vo.WF_view_count);
				}
			}

		} catch (Exception ex) {
			log(ex.toString());
		}
		return vo;
	}
	 

	/**
	 * Writes only when exactly one row has player.id. If the player is absent or duplicated,
	 * nothing is updated and nothing is inserted. Eleven fields are rewritten; name, number,
	 * position, popular name, facebook, twitter, birthday, update time and image path keep their
	 * stored values.
	 */
	public synchronized void updatePlayer(PlayerVO player) {
		try {

			SQLiteDatabase db = getWritableDatabase();

			if (db != null) {
				// The full column list is selected, but only the row count is used.
				String sql = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
						+ " FROM %s"
						+ " WHERE %s=?";
				sql = String.format(sql, "playerId",
						colPlayerFavorite,colPlayerImageLink,colPlayerName,
						colPlayerPopularName,colPlayerPosition,colPlayerFacebook,
						colPlayerTwitter,colPlayerHide, colPlayerLatestPost,
						colPlayerUreadCount, colPlayerLatestPostTime, colPlayerStatus,
						colPlayerViewCount, colPlayerMyPostOnly,colPlayerLatestPostType,
						colPlayerNumber,colPlayerSorder,	"playerTable",
						"playerId");
				Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(player.id)});
				ContentValues cv = new ContentValues();
				if (cur.getCount() == 1) {
				 
					cv.put(colPlayerFavorite, player.is_favorite);
					cv.put(colPlayerHide, player.hide);
					cv.put(colPlayerLatestPost, player.latest_post);
					cv.put(colPlayerUreadCount, player.uread_count);
					cv.put(colPlayerImageLink, player.image);
					cv.put(colPlayerLatestPostTime, player.latest_post_time);
					cv.put(colPlayerStatus, player.status);
					cv.put(colPlayerViewCount, player.WF_view_count);
					cv.put(colPlayerMyPostOnly, player.myPostOnly);
					cv.put(colPlayerLatestPostType, player.latest_post_type);
					cv.put(colPlayerSorder, player.sorder);
					db.update("playerTable", cv, "playerId"
							+ "=?",  new String[]{String.valueOf(player.id)} );
					WFLog.getInstance().logD("Plyaerdatatable",
							"updatePlayer ok  player.WF_view_count = " + player.WF_view_count);
				} 
				cur.close(); 
				db.close();
			}
			
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	/**
	 * Upserts each player by playerId: inserts when no row has that id, otherwise updates every
	 * row with it. Returns true once the loop finishes, including for an empty list. Returns false
	 * for a null list, a null handle or an exception. No transaction is used, so players written
	 * before an exception stay written.
	 */
	public synchronized boolean addPlayerList(Vector<PlayerVO> playerList) {
		boolean result = false;
		if (null != playerList) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {
					ContentValues cv = new ContentValues();
					for (int i = 0; i < playerList.size(); i++) {
						PlayerVO playerVO = playerList.get(i);
						String sql = "SELECT %s FROM %s WHERE %s=?";
						sql = String.format(sql, "playerId","playerTable","playerId");
						Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(playerVO.id)});
						// The same ContentValues is reused for every player, so it must be
						// cleared. Otherwise the playerId put for one player's insert would carry
						// into the next player's update and overwrite that row's playerId.
						cv.clear();
						cv.put(colPlayerHide, playerVO.hide);
						cv.put(colPlayerLatestPost, playerVO.latest_post);
						cv.put(colPlayerLatestPostTime, playerVO.latest_post_time);
						cv.put(colPlayerUreadCount, playerVO.uread_count);
						cv.put(colPlayerImageLink, playerVO.image);
						cv.put(colPlayerFavorite, playerVO.is_favorite);
						cv.put(colPlayerUpdateTime, playerVO.updated_time);
						cv.put(colPlayerStatus, playerVO.status);
						cv.put(colPlayerBirthday, playerVO.birthday);
						cv.put(colPlayerFacebook, playerVO.facebook);
						cv.put(colPlayerPosition, playerVO.position);
						// The image path column receives the same value as the image link.
						cv.put(colPlayerImagePath, playerVO.image); 
						cv.put(colPlayerName, playerVO.name);
						cv.put(colPlayerNumber, playerVO.number);
						cv.put(colPlayerPopularName, playerVO.popular_name);
						cv.put(colPlayerTwitter, playerVO.twitter);
						cv.put(colPlayerViewCount, playerVO.WF_view_count);
						cv.put(colPlayerMyPostOnly, playerVO.myPostOnly);
						cv.put(colPlayerLatestPostType, playerVO.latest_post_type);
						cv.put(colPlayerSorder, playerVO.sorder);

						if (cur.getCount() == 0) {
							// playerId is set only on insert; updates match on it and leave it
							// unchanged.
							cv.put("playerId",playerVO.id);
							db.insert("playerTable", null, cv);
						} else {
							db.update("playerTable", cv,
									"playerId"+ "=?", new String[]{String.valueOf(playerVO.id)});
						}
						cur.close();
					}
					db.close();
					return true;
				}

			} catch (Exception ex) {
				log(ex.toString());
			}

		}
		return result;
	}
	@Override
	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.delete("playerTable",
						null, new String[] {});

				db.close();
			}

		} catch (Exception ex) {
			log(ex.toString());
		}
	}
 
}
