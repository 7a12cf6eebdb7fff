/*
 * Stores news items in one SQLite table and reads them back filtered by language. Writers upsert
 * lists keyed by the news id and can prune the oldest rows or one category's rows. Readers page
 * through a category or pick one of the newest items at random. Every method opens its own
 * database handle and closes it before returning. Exceptions are logged or swallowed instead of
 * thrown, so callers see failure only as false, zero, an empty list or null.
 */
package com.dorvovio.wisefans.bilbao.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NewsDataTable extends BaseDataTable {

	private final String newsTable = "newsTable";

	private final String colNewsId = "newsId";
	private final String colNewsContent = "newsContent";
	private final String colNewsCreatedTime = "newsCreatedTime";
	private final String colNewsThumbnail = "newsThumbnail";
	private final String colNewsDetailUrl = "newsDetailUrl";
	private final String colNewsCategory = "newsCategory";
	private final String colNewsCategoryName = "newsCategoryName";
	private final String colNewsTitle = "newsTitle";
	private final String colLang = "newsLang";

	public NewsDataTable(Context context, String dbName, int dbVersion) {
		super(context, dbName, dbVersion);
	}

	/**
	 * tableCreated is set only after createTable succeeds, so a failed attempt is retried on the
	 * next call.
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
			// The created time is stored as TEXT, so the ORDER BY in getRandomNews compares
			// strings, not dates.
			String query = String
					.format("CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT, %s INTEGER, %s TEXT, %s TEXT, %s TEXT )",
							newsTable, "ID", colNewsId,
							colNewsContent, colNewsThumbnail, colNewsDetailUrl,
							colNewsCreatedTime, colNewsCategory,
							colNewsCategoryName, colNewsTitle, colLang);
			log(query);
			db.execSQL(query);
			log("Table is created");
			db.close();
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
			// Dropping the table discards all stored news; createTable then rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + newsTable);
			db.close();
			createTable();
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	@Override
	public synchronized void clearDatabase() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// A null where clause deletes every row but keeps the table.
				db.delete(newsTable, null, new String[] {});
				db.close();
			}
		} catch (Exception ex) {
			log(ex.toString());
		}
	}

	public synchronized void deleteFirstNRows(int n) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// AUTOINCREMENT never reuses IDs, so the lowest IDs are the earliest inserted
				// rows. With IDs 1 to 8 and n = 5, rows 1 to 5 go. In SQLite a negative LIMIT
				// means no limit, so a negative n removes everything. Errors are ignored.
				String deleteQuery = "delete from " + newsTable + " where "
						+ "ID" + " in (select " + "ID"
						+ " from " + newsTable + " order by " + "ID"
						+ " LIMIT " + n + " );";

				db.execSQL(deleteQuery);
				db.close();
			}
		} catch (Exception e) {
			// Nothing to do here
		}
	}

	public synchronized void deleteNewsByCategory(int category) {
		try {
			String lang = Utils.getLanguageforRequest();

			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Category and language must both match, so items of the same category saved in
				// another language stay.
				String deleteQuery = "delete from " + newsTable + " where "
						+ colNewsCategory + " = " + category + " and "
						+ colLang + " = '" + lang + "'";

				db.execSQL(deleteQuery);
				db.close();
			}
		} catch (Exception e) {
			// Nothing to do here
		}
	}

	public synchronized boolean addNewsList(final List<News> newsList) {
		boolean ok = false;
		if (newsList != null) {
			try {
				SQLiteDatabase db = getWritableDatabase();
				if (db != null) {

					// One ContentValues is reused for every item. It is cleared each pass so an id
					// put for an insert does not leak into a later update.
					ContentValues cv = new ContentValues();

					for (int i = 0; i < newsList.size(); i++) {
						News news = newsList.get(i);
						String query = "SELECT %s FROM %s WHERE %s=%s";
						query = String.format(query, colNewsId, newsTable,
								colNewsId, news.newsId);

						Cursor cur = db.rawQuery(query, new String[] {});
						cv.clear();
						cv.put(colNewsContent, news.content);
						cv.put(colNewsCreatedTime, news.createdDate);
						cv.put(colNewsDetailUrl, news.newsDetailUrl);
						cv.put(colNewsThumbnail, news.thumbnail);

						cv.put(colNewsCategory, news.category);
						cv.put(colNewsCategoryName, news.categoryName);
						cv.put(colNewsTitle, news.title);
						cv.put(colLang, news.lang);

						// An item whose newsId is not yet stored is inserted with its id.
						// Otherwise the existing row's other columns are overwritten and the id is
						// left as it is.
						if (cur.getCount() == 0) {
							cv.put(colNewsId, news.newsId);
							db.insert(newsTable, null, cv);
						} else {
							db.update(newsTable, cv, colNewsId + "=?",
									new String[] { String.valueOf(news.newsId) });
						}
						cur.close();

					}
					db.close();
					// The result is true only after every item is written, and an empty list also
					// gives true. An exception partway returns false, but rows written before it
					// stay, since no transaction wraps the loop.
					ok = true;
				}
			} catch (Exception ex) {
				log(ex.toString());
			}
		}

		return ok;
	}

	public synchronized int getRowCount() {
		int count = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Counts rows of all languages and categories by fetching every newsId.
				String query = "SELECT %s FROM %s";

				query = String.format(query, colNewsId, newsTable);
				log(query);
				Cursor cur = db.rawQuery(query, new String[] {});

				count = cur.getCount();

				cur.close();
				db.close();

			}
		} catch (Exception e) {
			count = 0;
		}

		return count;
	}

	public synchronized List<News> getNewsByCategory(int category, int limit,
			int offset) {
		String lang = Utils.getLanguageforRequest();

		List<News> newsList = new ArrayList<News>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				String query = "";
				// -1 drops the category filter, but the language filter still applies.
				if (category == -1) { // All news
					// SQLite reads "LIMIT a,b" as offset a, count b. Offset 20 with limit 10
					// returns the 21st to 30th matching rows.
					query = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = '%s' LIMIT "
							+ offset + "," + limit;

					query = String.format(query, colNewsId, colNewsContent,
							colNewsDetailUrl, colNewsThumbnail,
							colNewsCreatedTime, colNewsCategory,
							colNewsTitle, newsTable, colLang, lang);
				} else {
					query = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = "
							+ category + " AND %s = '%s' LIMIT " + offset + ","
							+ limit;

					query = String.format(query, colNewsId, colNewsContent,
							colNewsDetailUrl, colNewsThumbnail,
							colNewsCreatedTime, colNewsCategory,
							colNewsTitle, newsTable, colNewsCategory, colLang,
							lang);
				}
				log(query);
				Cursor cur = db.rawQuery(query, new String[] {});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				} else {

					// The category name is not selected, so items returned here leave categoryName
					// unset.
					cur.moveToFirst();

					do {
						News vo = new News();
						vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
						vo.newsDetailUrl = cur.getString(cur
								.getColumnIndex(colNewsDetailUrl));
						vo.thumbnail = cur.getString(cur
								.getColumnIndex(colNewsThumbnail));
						vo.content = cur.getString(cur
								.getColumnIndex(colNewsContent));
						vo.createdDate = cur.getString(cur
								.getColumnIndex(colNewsCreatedTime));
						vo.category = cur.getInt(cur
								.getColumnIndex(colNewsCategory));
						vo.title = cur.getString(cur
								.getColumnIndex(colNewsTitle));

						newsList.add(vo);
					} while (cur.moveToNext());

					cur.close();
					db.close();
				}
			}
		} catch (Exception ex) {
			log(ex.toString());
		}

		return newsList;
	}

	public synchronized News getRandomNews() {
		News news = null;
		String lang = Utils.getLanguageforRequest();

		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Takes the three newest rows for the current language, newest judged by string
				// order of the created time.
				String query = "SELECT %s,%s,%s,%s,%s,%s,%s FROM %s WHERE %s = '%s' ORDER BY "
						+ colNewsCreatedTime + " DESC LIMIT 3";

				query = String.format(query, colNewsId, colNewsContent,
						colNewsDetailUrl, colNewsThumbnail,
						colNewsCreatedTime, colNewsTitle,
						colNewsCategoryName, newsTable, colLang, lang);
				log(query);
				Cursor cur = db.rawQuery(query, new String[] {});
				if (cur.getCount() == 0) {
					cur.close();
					db.close();
				} else {
					int r = 0;
					// With three rows, nextInt(3) gives position 0, 1 or 2. A single row skips
					// Random and uses position 0. The category is not selected here, so it stays
					// unset.
					if (cur.getCount() > 1) {
						Random random = new Random();
						r = random.nextInt(cur.getCount());
					}
					cur.moveToPosition(r);

					News vo = new News();
					vo.newsId = cur.getInt(cur.getColumnIndex(colNewsId));
					vo.newsDetailUrl = cur.getString(cur
							.getColumnIndex(colNewsDetailUrl));
					vo.thumbnail = cur.getString(cur
							.getColumnIndex(colNewsThumbnail));
					vo.content = cur.getString(cur
							.getColumnIndex(colNewsContent));
					vo.createdDate = cur.getString(cur
							.getColumnIndex(colNewsCreatedTime));
					vo.categoryName = cur.getString(cur
							.getColumnIndex(colNewsCategoryName));
					vo.title = cur.getString(cur.getColumnIndex(colNewsTitle));

					news = vo;

					cur.close();
					db.close();
				}
			}
		} catch (Exception ex) {
			log(ex.toString());
		}

		// null when the language has no stored news or the query failed.
		return news;
	}

}
