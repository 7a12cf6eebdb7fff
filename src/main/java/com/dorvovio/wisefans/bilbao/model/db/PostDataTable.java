/*
 * Stores posts for each player in one SQLite table and maps its rows to and from PostVO objects,
 * creating the table when the object is built. Writes first look up a row by the pair of post id
 * and player id, then either insert a full row or update only the fields that change over time.
 * Reads return posts newest first, ordered by created time, and can filter by player or page
 * through them. The query and write methods open a database handle from the helper and close it on
 * their normal path, and most are synchronized on the instance, so calls through one PostDataTable
 * run one at a time. Most failures are caught, logged through WFLog and turned into empty, zero or
 * null results.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.util.Vector;

public class PostDataTable extends BaseDataTable {

    /**
     * Table and column names shared by every SQL string below. The owning player column is written
     * inline as "playerId" instead of through a field, so renaming it means changing every literal
     * in this class.
     */
    private final String postTable = "postTable";
    private final String colPostId = "postId";
    private final String colPostContent = "postContent";
    private final String colPostCreatedTime = "postCreatedTime";
    private final String colPostUpdatedTime = "postUpdatedTime";
    private final String colPostType = "postPostType";
    private final String colPostMessageType = "postMessageType";
    private final String colPostFBLikeCount = "FBLikeCount";
    private final String colPostFBCommentCount = "FBCommentCount";
    private final String colPostFBLiked = "FBLiked";
    /**
     * The picture and link columns are also the two columns that upgradeDB adds when moving to
     * version 2, so they must keep these names for older databases to upgrade in place.
     */
    public final String colPicture = "postFBPicture";
    public final String colLink = "postFBLink";

    private final String colPostWFCommentCount = "WFCommentCount";
    private final String colPostWFViewCount = "WFViewCount";
    private final String colPostWFLikeCount = "WFLikeCount";
    private final String colPostWFLiked = "WFLiked";

    public PostDataTable(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, databaseVersion);
        initializeDB(databaseVersion);
    }

    /**
     * Runs once per instance, guarded by the inherited tableCreated flag. If a writable handle
     * cannot be opened, the flag stays false and the table is not checked.
     */
    private void initializeDB(int databaseVersion) {
        if (!tableCreated) {
            SQLiteDatabase db;
            try {
                // The first failure is caught and retried a single time. The retry is outside the
                // try, so a second SQLiteException leaves the constructor and no PostDataTable is
                // built.
                db = getWritableDatabase();
            } catch (SQLiteException ex) {
                // database may be locked, retry once after a short pause
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                db = getWritableDatabase();
            }
            if (db != null) {
                // The table is only created when it is missing, so stored rows survive later
                // constructions with the same database name.
                if (isTableExists(db, postTable)) {
                    log("PostDataTable >> isTableExists >>> existing ");
                } else {
                    log("PostDataTable >> isTableExists >>> not existing ");
                    onCreateTable(db);

                }
                db.close();
                // The flag is set even if onCreateTable logged an error, because that method does
                // not rethrow.
                tableCreated = true;
            }
        }
    }

    @Override
    public void createTable() {

    }

    /**
     * The ID column is the row key. Posts are matched by postId together with playerId, not by ID.
     * playerId is TEXT NOT NULL and refers to playerId in playerTable, so each insert must supply
     * a player id. Any SQL error is only logged, and the caller carries on.
     */
    public void onCreateTable(SQLiteDatabase db) {
        log("PostDataTable >>> onCreate db ");
        try {
            db.execSQL("PRAGMA encoding = 'UTF-8'");
            final String CREATE_POST_TABLE = String.format(
                    "CREATE TABLE IF NOT EXISTS %s("
                            + "%s INTEGER AUTO_INCREMENT PRIMARY KEY,"
                            + "%s TEXT,"//PostId
                            + "%s TEXT,  "//Content
                            + "%s TEXT, "//FBPicture
                            + "%s TEXT, " //FBLink
                            + "%s INTEGER," //created_time
                            + "%s INTEGER,"//updated_time
                            + "%s INTEGER, "//post_type
                            + "%s TEXT, " //message_type
                            + "%s INTEGER,"//FBlike_count
                            + "%s INTEGER,"//FBComment_count
                            + "%s INTEGER," //FBliked
                            + "%s INTEGER," //WFViewCount
                            + "%s INTEGER," //WFCommentCount
                            + "%s INTEGER, " //WFLikeCount
                            + "%s INTEGER," //WFliked
                            + "%s TEXT NOT NULL,"
                            + " FOREIGN KEY (%s) REFERENCES %s (%s) )",
                    postTable, "ID",
                    colPostId,
                    colPostContent,
                    colPicture,
                    colLink,
                    colPostCreatedTime,
                    colPostUpdatedTime,
                    colPostType,
                    colPostMessageType,
                    colPostFBLikeCount,
                    colPostFBCommentCount,
                    colPostFBLiked,
                    colPostWFViewCount,
                    colPostWFCommentCount,
                    colPostWFLikeCount,
                    colPostWFLiked,
                    "playerId",
                    "playerId",
                    "playerTable", "playerId");

            log(CREATE_POST_TABLE);
            db.execSQL(CREATE_POST_TABLE);
            log("Table is created");
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Acts only when the target version is exactly 2. Moving from 1 to 3, for example, changes
     * nothing here. It adds the picture and link columns in that order.
     */
    public void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("onUpgrade db oldVersion = " + oldVersion + " newVersion " + newVersion);
        if (newVersion == 2) {
            try {
                String ADD_POST_CONTENT = "ALTER TABLE " + postTable + " ADD COLUMN " + colPicture
                        + " TEXT";
                db.execSQL(ADD_POST_CONTENT);
                log("Table is added Column " + colPicture);
                ADD_POST_CONTENT = "ALTER TABLE " + postTable + " ADD COLUMN " + colLink
                        + " TEXT";
                db.execSQL(ADD_POST_CONTENT);
                log("Table is added Column " + colLink);
            } catch (Exception ex) {
                WFLog.getInstance().logE("PostDataTable", ex.toString());
                db.execSQL("DROP TABLE IF EXISTS " + postTable);
                onCreateTable(db);
            }
        }
    }

    @Override
    protected void log(String info) {
        WFLog.getInstance().logD(info);
    }

    @Override
    public void upgradeDB() {
        log("Upgrade db");
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + postTable);
            onCreateTable(db);
        } catch (Exception ex) {
            log(ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns how many posts took the insert path. For example, 5 posts of which 2 already exist
     * for this player give 3 inserts, 2 updates and a result of 3. A null list returns 0 without
     * opening the database. An exception partway stops the loop, and the count so far is returned.
     */
    public synchronized int addOrUpdatePostList(Vector<PostVO> pl, String playerId) {
        if (pl == null) return 0;
        SQLiteDatabase db;
        int result = 0;
        try {
            db = this.getWritableDatabase();
            if (db != null) {

                // One ContentValues object is reused for every post, so it must be cleared each
                // time. Otherwise, an update after an insert would also carry the insert-only keys
                // and overwrite content, type and ids.
                ContentValues cv = new ContentValues();
                WFLog.getInstance().logD("addPostList" + pl.size());
                for (int i = 0; i < pl.size(); i++) {
                    PostVO pv = pl.get(i);
                    String query =
                            "SELECT %s FROM %s WHERE (%s = ?) AND (%s = ?)";
                    query = String.format(query,
                            colPostId,
                            postTable,
                            colPostId,
                            "playerId"
                    );
                    // The existence check uses both keys, so the same post id stored for two
                    // players is kept as two separate rows.
                    Cursor cur = db.rawQuery(query, new String[]{String.valueOf(pv.id), String.valueOf(playerId)});
                    cv.clear();
                    cv.put(colPostUpdatedTime, pv.updated_time);
                    cv.put(colPostCreatedTime, pv.created_time);
                    cv.put(colPostFBLikeCount, pv.FB_like_count);
                    cv.put(colPostFBCommentCount, pv.FB_comment_count);
                    cv.put(colPostFBLiked, pv.FB_liked);
                    cv.put(colPicture, pv.picture);
                    cv.put(colLink, pv.link);
                    // Content, message type, post type, postId and playerId are written only on
                    // insert. An update refreshes timestamps, counts, liked, picture and link.
                    if (cur.getCount() == 0) {
                        cv.put(colPostId, pv.id);
                        cv.put("playerId", playerId);
                        cv.put(colPostContent, pv.message);
                        cv.put(colPostMessageType, pv.message_type);
                        cv.put(colPostType, pv.post_type);
                        db.insert(postTable, null, cv);
                        result += 1;
                    } else {
                        // Rows are matched by the same two keys as the lookup above, so at most
                        // the row or rows found there are changed.
                        db.update(postTable, cv, colPostId + "=? AND playerId=?", new String[]{String.valueOf(pv.id), String.valueOf(playerId)});
                    }
                    cur.close();
                }
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }
    /**
     * Single-post form of addOrUpdatePostList. It returns 1 when a row
     * was inserted, and 0 after an update or a failure.
     */
    public synchronized int addOrUpdatePost(PostVO pv, String playerId) {
        SQLiteDatabase db;
        int result = 0;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                String query =
                        "SELECT %s FROM %s WHERE (%s = ?) AND (%s = ?)";
                query = String.format(query,
                        colPostId,
                        postTable,
                        colPostId,
                        "playerId"
                );
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(pv.id), String.valueOf(playerId)});
                cv.clear();
                cv.put(colPostUpdatedTime, pv.updated_time);
                cv.put(colPostCreatedTime, pv.created_time);
                cv.put(colPostFBLikeCount, pv.FB_like_count);
                cv.put(colPostFBCommentCount, pv.FB_comment_count);
                cv.put(colPostFBLiked, pv.FB_liked);
                cv.put(colPicture, pv.picture);
                cv.put(colLink, pv.link);
                if (cur.getCount() == 0) {
                    cv.put(colPostId, pv.id);
                    cv.put("playerId", playerId);
                    cv.put(colPostContent, pv.message);
                    cv.put(colPostMessageType, pv.message_type);
                    cv.put(colPostType, pv.post_type);
                    db.insert(postTable, null, cv);
                    result += 1;
                } else {
                    db.update(postTable, cv, colPostId + "=? AND playerId=?", new String[]{String.valueOf(pv.id), String.valueOf(playerId)});
                }
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }
    /**
     * Same lookup, insert and update steps as addOrUpdatePost, with the same result: 1 after an
     * insert, 0 after an update or a failure.
     */
    public synchronized int addPost(PostVO pv, String playerId) {
        SQLiteDatabase db;
        int result = 0;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                String query =
                        "SELECT %s FROM %s WHERE (%s = ?) AND (%s = ?)";
                query = String.format(query,
                        colPostId,
                        postTable,
                        colPostId,
                        "playerId"
                );
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(pv.id), String.valueOf(playerId)});
                cv.clear();
                cv.put(colPostUpdatedTime, pv.updated_time);
                cv.put(colPostCreatedTime, pv.created_time);
                cv.put(colPostFBLikeCount, pv.FB_like_count);
                cv.put(colPostFBCommentCount, pv.FB_comment_count);
                cv.put(colPostFBLiked, pv.FB_liked);
                cv.put(colPicture, pv.picture);
                cv.put(colLink, pv.link);
                if (cur.getCount() == 0) {
                    cv.put(colPostId, pv.id);
                    cv.put("playerId", playerId);
                    cv.put(colPostContent, pv.message);
                    cv.put(colPostMessageType, pv.message_type);
                    cv.put(colPostType, pv.post_type);
                    db.insert(postTable, null, cv);
                    result += 1;
                } else {
                    db.update(postTable, cv, colPostId + "=? AND playerId=?", new String[]{String.valueOf(pv.id), String.valueOf(playerId)});
                }
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return result;
    }

    /**
     * Counts rows by fetching every column of every matching row and reading the cursor's size, so
     * the cost grows with the number of posts. Unlike the other methods, there is no try here, so
     * a database error reaches the caller.
     */
    public int countAllPostsByPlayerId(String playerId) {
        int result = 0;
        SQLiteDatabase db;
        db = this.getReadableDatabase();
        if (db != null) {
            String query = "SELECT * FROM %s WHERE %s=?";
            query = String.format(query, postTable,
                    "playerId");
            Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerId)});
            result = cur.getCount();
            cur.close();
            db.close();
        }
        return result;
    }

    /**
     * Returns an empty vector when the player has no posts or the query fails, never null. Rows
     * come newest created time first, and each becomes a new PostVO.
     */
    public synchronized Vector<PostVO> getAllPosts(String playerId) {
        Vector<PostVO> postList = new Vector<>();
        SQLiteDatabase db;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                // View and WF-prefixed counter columns are not selected, so the PostVO objects
                // returned carry only the fields read below.
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s "
                        + "WHERE %s=? ORDER BY %s DESC";
                query = String.format(query,
                        colPostId,
                        "playerId",
                        colPostContent,
                        colPicture,
                        colLink,
                        colPostCreatedTime,
                        colPostType,
                        colPostMessageType,
                        colPostUpdatedTime,
                        colPostFBLikeCount,
                        colPostFBCommentCount,
                        colPostFBLiked,
                        postTable,
                        "playerId",
                        colPostCreatedTime);
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerId)});
                // The empty case returns early, because the do-while below reads the first row
                // before testing for more.
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();
                    do {
                        PostVO currentPV = new PostVO();
                        currentPV.id = (cur.getString(cur.getColumnIndex(colPostId)));
                        currentPV.message = (cur.getString(cur.getColumnIndex(colPostContent)));
                        currentPV.picture = (cur.getString(cur.getColumnIndex(colPicture)));
                        currentPV.link = (cur.getString(cur.getColumnIndex(colLink)));
                        currentPV.post_type = (cur.getInt(cur.getColumnIndex(colPostType)));
                        currentPV.message_type = (cur.getString(cur.getColumnIndex(colPostMessageType)));
                        currentPV.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                        currentPV.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                        currentPV.FB_like_count = (cur.getInt(cur.getColumnIndex(colPostFBLikeCount)));
                        currentPV.FB_comment_count = (cur.getInt(cur.getColumnIndex(colPostFBCommentCount)));
                        currentPV.FB_liked = (cur.getInt(cur.getColumnIndex(colPostFBLiked)));

                        postList.add(currentPV);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return postList;
    }

    /**
     * Reads only the first row of the newest-first query, which is the post with the largest
     * created time for this player. When there is none, or the query fails, an empty PostVO from
     * the default constructor is returned instead of null, so callers must check its fields.
     */
    public synchronized PostVO getLatestPost(String playerId) {
        PostVO aPostVO = new PostVO();
        PostVO currentPV;
        SQLiteDatabase db;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                Cursor cur = db.query(postTable, new String[]{colPostId,
                                "playerId",
                                colPostContent,
                                colPicture,
                                colLink,
                                colPostCreatedTime,
                                colPostType,
                                colPostMessageType,
                                colPostUpdatedTime,
                                colPostFBLikeCount,
                                colPostFBCommentCount,
                                colPostFBLiked},
                        "playerId" + "=?",
                        new String[]{String.valueOf(playerId)},
                        null,
                        null,
                        colPostCreatedTime + " " + "DESC"
                );
                // moveToNext on a fresh cursor moves to the first row and returns false when there
                // are no rows, so it tests for a row and positions the cursor in one step.
                if (cur.moveToNext()) {
                    currentPV = new PostVO();
                    currentPV.id = (cur.getString(cur.getColumnIndex(colPostId)));
                    currentPV.message = (cur.getString(cur.getColumnIndex(colPostContent)));
                    currentPV.picture = (cur.getString(cur.getColumnIndex(colPicture)));
                    currentPV.link = (cur.getString(cur.getColumnIndex(colLink)));
                    currentPV.post_type = (cur.getInt(cur.getColumnIndex(colPostType)));
                    currentPV.message_type = (cur.getString(cur.getColumnIndex(colPostMessageType)));
                    currentPV.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                    currentPV.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                    currentPV.FB_like_count = (cur.getInt(cur.getColumnIndex(colPostFBLikeCount)));
                    currentPV.FB_comment_count = (cur.getInt(cur.getColumnIndex(colPostFBCommentCount)));
                    currentPV.FB_liked = (cur.getInt(cur.getColumnIndex(colPostFBLiked)));
                    aPostVO = currentPV;
                }
                cur.close();
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return aPostVO;
    }

    /**
     * Pages through one player's posts, newest first. startIndex is the number of posts to skip
     * and total is the page size. For example, startIndex 20 and total 10 give LIMIT 10 OFFSET 20,
     * which is the 21st to 30th newest posts. A page past the end returns an empty vector.
     */
    public synchronized Vector<PostVO> getPostsByIndex(String playerId, int startIndex, int total) {
        Vector<PostVO> postList = new Vector<>();
        SQLiteDatabase db;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                // The format string has thirteen column slots. Content fills two of them, so the
                // twelve distinct columns line up with the arguments and getColumnIndex still
                // finds each one by name.
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s "
                        + "WHERE %s=? ORDER BY %s DESC LIMIT %d OFFSET %d";
                // The limit and offset are formatted into the SQL as integers. Only playerId is
                // bound as a parameter.
                query = String.format(query,
                        colPostId,
                        "playerId",
                        colPostContent,
                        colPostContent,
                        colPicture,
                        colLink,
                        colPostCreatedTime,
                        colPostType,
                        colPostMessageType,
                        colPostUpdatedTime,
                        colPostFBLikeCount,
                        colPostFBCommentCount,
                        colPostFBLiked,
                        postTable,
                        "playerId",
                        colPostCreatedTime, total, startIndex);
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(playerId)});
                if (cur.getCount() == 0) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();
                    do {
                        PostVO currentPV = new PostVO();
                        currentPV.id = (cur.getString(cur.getColumnIndex(colPostId)));
                        currentPV.message = (cur.getString(cur.getColumnIndex(colPostContent)));
                        currentPV.picture = (cur.getString(cur.getColumnIndex(colPicture)));
                        currentPV.link = (cur.getString(cur.getColumnIndex(colLink)));
                        currentPV.post_type = (cur.getInt(cur.getColumnIndex(colPostType)));
                        currentPV.message_type = (cur.getString(cur.getColumnIndex(colPostMessageType)));
                        currentPV.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                        currentPV.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                        currentPV.FB_like_count = (cur.getInt(cur.getColumnIndex(colPostFBLikeCount)));
                        currentPV.FB_comment_count = (cur.getInt(cur.getColumnIndex(colPostFBCommentCount)));
                        currentPV.FB_liked = (cur.getInt(cur.getColumnIndex(colPostFBLiked)));

                        postList.add(currentPV);
                    } while (cur.moveToNext());
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
        return postList;
    }

    /**
     * Returns null unless exactly one row matches the post id and player id. Both no row and
     * several rows give null, as does any exception.
     */
    public synchronized PostVO getPostById(String playerId, String postId) {
        SQLiteDatabase db;
        PostVO result = null;
        try {
            db = this.getReadableDatabase();
            if (db != null) {
                String query = "SELECT %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s FROM %s WHERE "
                        + "(%s=?) AND (%s=?)";
                query = String.format(query,
                        colPostId,
                        "playerId",
                        colPostContent,
                        colPicture,
                        colLink,
                        colPostCreatedTime,
                        colPostType,
                        colPostMessageType,
                        colPostUpdatedTime,
                        colPostFBLikeCount,
                        colPostFBCommentCount,
                        colPostFBLiked,
                        postTable,
                        colPostId,
                        "playerId");
                WFLog.getInstance().logD(query);
                // The arguments follow the WHERE order, post id first and player id second, which
                // is the reverse of this method's parameter order.
                Cursor cur = db.rawQuery(query, new String[]{String.valueOf(postId), String.valueOf(playerId)});
                if (cur.getCount() != 1) {
                    cur.close();
                    db.close();
                } else {
                    cur.moveToFirst();
                    result = new PostVO();
                    result.id = (cur.getString(cur.getColumnIndex(colPostId)));
                    result.message = (cur.getString(cur.getColumnIndex(colPostContent)));
                    result.picture = (cur.getString(cur.getColumnIndex(colPicture)));
                    result.link = (cur.getString(cur.getColumnIndex(colLink)));
                    result.post_type = (cur.getInt(cur.getColumnIndex(colPostType)));
                    result.message_type = (cur.getString(cur.getColumnIndex(colPostMessageType)));
                    result.updated_time = cur.getLong(cur.getColumnIndex(colPostUpdatedTime));
                    result.created_time = cur.getLong(cur.getColumnIndex(colPostCreatedTime));
                    result.FB_like_count = (cur.getInt(cur.getColumnIndex(colPostFBLikeCount)));
                    result.FB_comment_count = (cur.getInt(cur.getColumnIndex(colPostFBCommentCount)));
                    result.FB_liked = (cur.getInt(cur.getColumnIndex(colPostFBLiked)));
                    cur.close();
                    db.close();
                }
            }
        } catch (Exception ex) {
            log(ex.toString());
            result = null;
        }
        return result;
    }

    /**
     * Writes only the two Facebook counts. The row is matched by post id alone, so every player's
     * row with that post id is changed.
     */
    public synchronized void updateCountPost(PostVO pv) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(colPostFBCommentCount, pv.FB_comment_count);
                cv.put(colPostFBLikeCount, pv.FB_like_count);
                db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(pv.id)});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Like updateCountPost, but also writes the liked flag. It also matches by post id alone,
     * across all players.
     */
    public synchronized void updatePost(PostVO pv) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(colPostFBLikeCount, pv.FB_like_count);
                cv.put(colPostFBCommentCount, pv.FB_comment_count);
                cv.put(colPostFBLiked, pv.FB_liked);
                db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(pv.id)});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Writes the same two count columns as updateCountPost, matched the same way by post id only.
     */
    public synchronized void updateFBLikeCommentCountOfPost(PostVO pv) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                ContentValues cv = new ContentValues();
                cv.put(colPostFBLikeCount, pv.FB_like_count);
                cv.put(colPostFBCommentCount, pv.FB_comment_count);
                db.update(postTable, cv, colPostId + "=?", new String[]{String.valueOf(pv.id)});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Deletes one player's posts of a single post type. The type is bound as text, and SQLite
     * compares it against the INTEGER column after type affinity, so a type of 3 removes rows
     * whose type is 3.
     */
    public synchronized void clearDatabase(String playerId, int postType) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                db.delete(postTable, "playerId" + "=? AND " + colPostType + "=?", new String[]{playerId, "" + postType});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * With a null where clause, delete removes every row in the table for all players. The table
     * itself stays in place.
     */
    @Override
    public synchronized void clearDatabase() {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                db.delete(postTable, null, new String[]{});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }

    /**
     * Removes all of one player's posts, of every type, leaving other players' rows untouched.
     */
    public synchronized void clearDatabaseByPlayerId(String playerId) {
        SQLiteDatabase db;
        try {
            db = this.getWritableDatabase();
            if (db != null) {
                db.delete(postTable, "playerId" + "=?", new String[]{playerId});
                db.close();
            }
        } catch (Exception ex) {
            log(ex.toString());
        }
    }
}
