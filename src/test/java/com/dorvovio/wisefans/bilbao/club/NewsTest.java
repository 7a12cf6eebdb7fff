/*
 * Covers the news list and the news detail page. openNews starts home and waits for the first 20
 * items. news reads the News objects straight from the list, skipping header and footer rows. pull
 * fires the pull-to-refresh listener through reflection. The tests vary the server's "news" list,
 * the default Locale and the network to check paging, refresh, the stored copy for each language
 * and the detail page's retry panel. Locale.setDefault is process-wide, so the locale saved at
 * construction is put back after each test.
 */
package com.dorvovio.wisefans.bilbao.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.view.news.NewsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NewsTest extends AppTestCase {
	/**
	 * Captured when JUnit creates the test instance, before any test body changes the default.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** The grid's news cell lists the first page, newest first; pull up adds the next page. */
	@Test
	public void listsNewsAndLoadsTheNextPage() throws Exception {
		HomeActivity home = openNews();
		List<News> news = news(home);
		assertEquals("Cup draw made", news.get(0).title);
		assertEquals("Squad named for the derby", news.get(1).title);
		assertEquals("The team meets a second division side in the next round, away first.", text(home, 0, R.id.txt_content));
		assertEquals("Cup draw made", text(home, 0, R.id.txt_category));
		// The date shows as year-month-day and 24-hour time, without seconds.
		assertEquals("2014-10-02 22:00", text(home, 0, R.id.txt_createdate));

		// Pulling up asks the server for the page after the one shown.
		pull(home, false);
		// The first page of 20 plus 2 more makes 22, and all of them are stored.
		news = news(home, 22);
		assertEquals("Two players called up", news.get(21).title);
		assertEquals(22, DBHelper.getInstance().getNewsTable().getRowCount());
		// Trimming the cache drops the rows stored first.
		DBHelper.getInstance().getNewsTable().deleteFirstNRows(20);
		// 22 stored rows minus the 20 dropped leaves 2.
		assertEquals(2, DBHelper.getInstance().getNewsTable().getRowCount());
	}

	/** Pull down drops the stored news and shows what the server holds now. */
	@Test
	public void pullDownRefreshesFromTheServer() throws Exception {
		HomeActivity home = openNews();
		synchronized (server) {
			// A new English item is added to the server, which the pull-down refresh must show at
			// the top.
			server.list("news").put(new JSONObject().put("id", 50).put("lang", "en").put("category_id", 2)
					.put("title", "Late winner").put("content", "A goal in the last minute.")
					.put("url", "http://127.0.0.1:8765/files/news/10.htm").put("created_date", "2014-10-05 21:00"));
		}

		pull(home, true);
		idleUntil("the new item", () -> "Late winner".equals(news(home).get(0).title));
		// Still 20, so pulling down replaces the list with the first page instead of appending to
		// it.
		assertEquals(20, news(home).size());
	}

	/** The stored news of the current language show without the server; with none anywhere, the error view. */
	@Test
	public void storedNewsAreShownPerLanguage() throws Exception {
		HomeActivity home = openNews();
		synchronized (server) {
			JSONArray all = server.list("news");
			// The loop runs backwards so that removing index i does not shift the entries still to
			// be visited.
			for (int i = all.length() - 1; i >= 0; i--) {
				if (all.getJSONObject(i).getString("lang").equals("en")) {
					all.remove(i);
				}
			}
		}

		// With no English news left on the server, the 20 shown must come from the stored rows.
		reopen(home);
		assertEquals("Cup draw made", news(home, 20).get(0).title);

		Locale.setDefault(Locale.FRENCH);
		reopen(home);
		// One French item is shown, so the stored rows are filtered by the current language.
		assertEquals("Tirage de la coupe", news(home, 1).get(0).title);

		Locale.setDefault(Locale.GERMAN);
		reopen(home);
		// list(home) != null makes sure the news screen exists before the error view is looked up.
		// With no German news anywhere, the error view shows and the list stays empty.
		idleUntil("the error view", () -> list(home) != null
				&& home.findViewById(R.id.layout_error_featured).getVisibility() == View.VISIBLE);
		assertEquals(0, news(home).size());
	}

	/** A news item opens its page; offline, a failed load shows the retry panel, which reloads. */
	@Test
	public void itemOpensItsPageWithRetryWhenOffline() throws Exception {
		HomeActivity home = openNews();
		ListView list = list(home).getRefreshableView();
		// ListView positions count header views, so first is the position of the first news row.
		int first = list.getHeaderViewsCount();
		// Position first + 1 is the second news item, which opens the detail asserted below.
		list.performItemClick(list.getChildAt(first), first + 1, 0);

		NewsDetailActivity detail = startNext(NewsDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.webview_news_detail);
		assertEquals("Squad named for the derby", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("http://127.0.0.1:8765/files/news/10.htm", shadowOf(web).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Calling onReceivedError by hand while offline stands for a failed page load.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://127.0.0.1:8765/files/news/10.htm");
		TextView retry = (TextView) detail.findViewById(R.id.txt_no_network);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_no_network).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(detail.getString(R.string.no_network_tap_to_refresh), retry.getText().toString());

		// Loading about:blank first means the URL check below can only pass if the retry loads the
		// news page again.
		web.loadUrl("about:blank");
		retry.performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1:8765/files/news/10.htm", shadowOf(web).getLastLoadedUrl());
	}

	/** Starts the app and opens the news from the grid's cell, with their first page. */
	private HomeActivity openNews() {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_cell_news).performClick();
		news(home, 20);
		return home;
	}

	/** Leaves the news for the club and opens them again. */
	private static void reopen(HomeActivity home) {
		home.findViewById(R.id.layout_club).performClick();
		idleUntil("the club", () -> home.findViewById(R.id.club_intro_pager) != null);
		home.findViewById(R.id.layout_news).performClick();
	}

	private static PullToRefreshListView list(HomeActivity home) {
		return (PullToRefreshListView) home.findViewById(R.id.listview_news);
	}

	/** The news listed now. */
	private static List<News> news(HomeActivity home) {
		List<News> news = new ArrayList<News>();
		PullToRefreshListView list = list(home);
		if (list != null) {
			ListView view = list.getRefreshableView();
			for (int i = 0; i < view.getCount(); i++) {
				if (view.getItemAtPosition(i) instanceof News) {
					news.add((News) view.getItemAtPosition(i));
				}
			}
		}
		return news;
	}

	private static List<News> news(HomeActivity home, int count) {
		idleUntil(count + " news", () -> news(home).size() == count);
		return news(home);
	}

	private static String text(HomeActivity home, int position, int id) {
		ListView list = list(home).getRefreshableView();
		// A null convertView makes the adapter build a new row for this position, which is offset
		// past the header views.
		View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Pulls the list down from its start or up from its end, as far as it refreshes. */
	@SuppressWarnings("unchecked")
	private static void pull(HomeActivity home, boolean down) throws Exception {
		// The listener is read from the library's private field by name, so a renamed field throws
		// NoSuchFieldException.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) field.get(list(home));
		if (down) {
			listener.onPullDownToRefresh(list(home));
		} else {
			listener.onPullUpToRefresh(list(home));
		}
	}
}
