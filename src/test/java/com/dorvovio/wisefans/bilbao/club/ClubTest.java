/*
 * Checks the club's introduction and history pagers. Each test opens the screen, waits through
 * pager until the adapter reports the expected page count and at least one page view exists, then
 * compares the set of URLs that the pages' WebViews last loaded. Online, the pages come from the
 * local server's "club" list. Offline, they come from the app's bundled HTML assets. Sets are
 * compared because a ViewPager keeps only the pages near the current one, with no fixed child
 * order.
 */
package com.dorvovio.wisefans.bilbao.club;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;

public class ClubTest extends AppTestCase {
	/**
	 * Base URL of the club pages on the local test server; the expected URLs below are built on
	 * it.
	 */
	private static final String FILES = "http://127.0.0.1:8765/files/club/";

	/** The grid's club cell pages the club's introduction from the stand-in, with its dots. */
	@Test
	public void clubPagesTheIntroduction() {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_cell_club).performClick();
		// Three pages for the three introduction entries the server holds at the start.
		ViewPager pager = pager(home, R.id.club_intro_pager, 3);

		assertEquals("CLUB INTRODUCTION", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.club_intro_indicator).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_more_refresh).getVisibility());
		// Only two of the three pages have views at first, because a ViewPager by default keeps
		// one page on each side of the current one.
		assertEquals(urls(FILES + "the_club.htm", FILES + "the_stadium.htm"), loaded(pager));
		pager.setCurrentItem(2);
		// Moving to index 2 builds the third page and may drop the first, so only containment is
		// checked.
		idleUntil("the third page", () -> loaded(pager).contains(FILES + "the_colours.htm"));
	}

	/** The history holder pages the club's history the same way. */
	@Test
	public void historyHolderPagesTheHistory() {
		HomeActivity home = startHome();
		home.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new HistoryFragmentHolder())
				.commit();
		ViewPager pager = pager(home, R.id.club_histories_pager, 3);
		assertEquals(urls(FILES + "the_beginnings.htm", FILES + "the_cups.htm"), loaded(pager));
	}

	/** The header's refresh button brings the pages changed on the server since the last load. */
	@Test
	public void refreshLoadsTheChangedPages() throws Exception {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_club).performClick();
		ViewPager pager = pager(home, R.id.club_intro_pager, 3);
		// One fresh updated_time marks both server entries as changed since the last load.
		long now = System.currentTimeMillis();
		synchronized (server) {
			// Entry 0 now points at the stadium page, so the first page's content changes.
			server.list("club").getJSONObject(0).put("content", FILES + "the_stadium.htm").put("updated_time", now);
			// A fourth introduction entry raises the page count from 3 to 4.
			server.list("club").put(new JSONObject().put("kind", "introduction").put("lang", "en")
					.put("title", "the_fans").put("content", FILES + "the_cups.htm").put("updated_time", now));
		}

		home.findViewById(R.id.more_refresh).performClick();
		pager(home, R.id.club_intro_pager, 4);
		// Pages 0 and 1 both show the stadium page now, so the set of loaded URLs collapses to
		// that one URL.
		idleUntil("the changed page", () -> loaded(pager).equals(urls(FILES + "the_stadium.htm")));
	}

	/** Club opens again after another screen, and offline its pages come from the bundled copies. */
	@Test
	public void clubOpensAgainAndOfflineShowsBundledPages() throws Exception {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_club).performClick();
		pager(home, R.id.club_intro_pager, 3);
		home.findViewById(R.id.layout_news).performClick();
		// The club pager must be gone, so the next tap builds the club screen anew instead of
		// finding the old one.
		idleUntil("the news", () -> home.findViewById(R.id.club_intro_pager) == null);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		home.findViewById(R.id.layout_club).performClick();
		ViewPager pager = pager(home, R.id.club_intro_pager, 3);
		idleUntil("the bundled pages", () -> loaded(pager).equals(
				urls("file:///android_asset/html/en/the_club.htm", "file:///android_asset/html/en/the_stadium.htm")));
		// open throws IOException if the asset is missing, so this proves the bundled file the
		// pages point at exists.
		home.getAssets().open("html/en/the_club.htm").close();
	}

	private static ViewPager pager(HomeActivity home, int id, int count) {
		idleUntil(count + " pages", () -> {
			ViewPager pager = (ViewPager) home.findViewById(id);
			// The test waits for at least one child, so loaded has WebViews to read.
			return pager != null && pager.getAdapter().getCount() == count && pager.getChildCount() > 0;
		});
		return (ViewPager) home.findViewById(id);
	}

	/** The URLs the pager's pages loaded last. */
	private static Set<String> loaded(ViewPager pager) {
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page view must hold a webview_club_about WebView, or the lookup returns null
			// and shadowOf fails.
			WebView web = (WebView) pager.getChildAt(i).findViewById(R.id.webview_club_about);
			urls.add(shadowOf(web).getLastLoadedUrl());
		}
		return urls;
	}

	private static Set<String> urls(String... urls) {
		return new HashSet<String>(Arrays.asList(urls));
	}
}
