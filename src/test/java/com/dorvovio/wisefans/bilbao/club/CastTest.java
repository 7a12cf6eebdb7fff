/*
 * Exercises the cast screens under Robolectric. Each test starts the home activity through
 * AppTestCase and reaches the cast carousel from the grid, the side menu or the holder fragment.
 * It then waits until the carousel's adapter lists an exact sequence of names. The helper cast
 * also checks whether the items carry thumbnails, which tells the server's cast from the bundled
 * one. The helper choose drives the header's "more" popup by calling the listener held by its
 * shadow. Network tests swap the ConnectivityManager's active network info, and edit the shared
 * server's "cast" list only while holding its monitor.
 */
package com.dorvovio.wisefans.bilbao.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.CastDetailActivity;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.Cast;
import com.dorvovio.wisefans.bilbao.view.carousel.CoverFlow;
import com.dorvovio.wisefans.bilbao.view.castandtechcommittee.CastAndTechCommitteeFragmentHolder;

public class CastTest extends AppTestCase {
	/**
	 * Order matters, since cast compares the adapter's names with equals; the six entries also
	 * match the six stored player rows asserted later.
	 */
	private static final List<String> PLAYERS = Arrays.asList("Ander Goikoetxea", "Gorka Arrieta", "Aitor Elizondo",
			"Iker Aranburu", "Oier Iturbe", "Beñat Zubiri");
	/**
	 * With the six players these make the nine names the holder test waits for.
	 */
	private static final List<String> COACHES = Arrays.asList("Jon Urrutia", "Xabier Etxeberria", "Koldo Mendizabal");

	/** The grid's bio cell shows the players from the stand-in; the "more" popup switches to the coaches. */
	@Test
	public void popupSwitchesTheCategory() {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_cell_bio).performClick();
		// The CoverFlow is kept so the last step can check that switching back to players gives
		// this same view.
		CoverFlow flow = cast(home, PLAYERS, true);
		// The selected item is index 3 of the six players; after the switch it is index 1 of the
		// three coaches.
		assertEquals("Iker Aranburu", text(home, R.id.txt_selected_item_full));
		assertEquals("PLAYERS", text(home, R.id.txt_main_title));

		home.findViewById(R.id.btn_menu_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(popup).isShowing());
		// Passing the coaches item to the listener the shadow holds takes the same path as tapping
		// that item.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.coaches));
		cast(home, COACHES, true);
		assertEquals("Xabier Etxeberria", text(home, R.id.txt_selected_item_full));
		assertEquals("COACHES", text(home, R.id.txt_main_title));
		// The six player rows stay stored after the coaches load, so loading one category does not
		// clear the other's rows.
		assertEquals(6, DBHelper.getInstance().getCastTable().getAllCast("player").size());

		choose(home, R.id.players);
		// CoverFlow does not override equals, so this checks that the players carousel is the very
		// view obtained before the switch.
		assertEquals(flow, cast(home, PLAYERS, true));
	}

	/** Tapping the centred member opens its page, whose "more info" link opens the browser. */
	@Test
	public void centredMemberOpensItsPage() {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_elenco).performClick();
		CoverFlow flow = cast(home, PLAYERS, true);
		// Position 2 is beside the selected index 3, so the click must start no activity.
		flow.performItemClick(null, 2, 2);
		assertNull(shadowOf(home).getNextStartedActivity());
		// Index 3 is the selected member, whose click starts CastDetailActivity.
		flow.performItemClick(null, 3, 3);

		CastDetailActivity detail = startNext(CastDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.webview_news_detail);
		assertEquals("Iker Aranburu", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		// The shadow WebView only records this URL and loads nothing.
		assertEquals("http://127.0.0.1:8765/files/cast/5.htm", shadowOf(web).getLastLoadedUrl());
		// onPageFinished is called by hand because no real load happens, and the "more info" link
		// is checked only after it.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8765/files/cast/5.htm");
		TextView more = (TextView) detail.findViewById(R.id.tv_more_info);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// Robolectric records the started intent instead of opening a browser, so its action and
		// data can be read here.
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8765/files/cast/info.htm", browser.getDataString());
	}

	/**
	 * Offline with nothing stored the bundled cast shows; online the server's cast replaces the
	 * stored one of its category.
	 */
	@Test
	public void bundledOfflineThenTheServersCast() throws Exception {
		HomeActivity home = startHome();
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see the device as offline; the old info is kept so
		// it can be put back below.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.findViewById(R.id.layout_cell_bio).performClick();
		// fromServer false: the bundled items must have empty thumbnails.
		cast(home, PLAYERS, false);
		// The bundled cast is only shown and is not written to the table.
		assertEquals(0, DBHelper.getInstance().getCastTable().getAllCast("player").size());

		shadowOf(cm).setActiveNetworkInfo(network);
		choose(home, R.id.players);
		cast(home, PLAYERS, true);
		// The server's list is changed while holding its monitor, so the edit cannot interleave
		// with other code synchronized on it.
		synchronized (server) {
			// Index 5 is the sixth player. The next load yields only the first five, and the
			// stored rows drop from six to five, so the server's list replaces the category's
			// stored rows.
			server.list("cast").remove(5);
		}
		choose(home, R.id.players);
		cast(home, PLAYERS.subList(0, 5), true);
		assertEquals(5, DBHelper.getInstance().getCastTable().getAllCast("player").size());
	}

	/** The cast and technical committee holder pages the players and the coaches under their tabs. */
	@Test
	public void holderPagesBothCategories() {
		HomeActivity home = startHome();
		home.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_container, new CastAndTechCommitteeFragmentHolder()).commit();
		// The holder fills its pager later, so both page views must exist before the tabs are
		// read.
		idleUntil("two pages", () -> home.findViewById(R.id.bio_pager) != null
				&& ((ViewPager) home.findViewById(R.id.bio_pager)).getChildCount() == 2);
		ViewPager pager = (ViewPager) home.findViewById(R.id.bio_pager);
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.bio_indicator);
		assertEquals("Players", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Coaches", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Each page loads its own carousel: 6 players plus 3 coaches make 9 names, whichever child
		// holds which.
		idleUntil("both categories", () -> names(pager.getChildAt(0)).size() + names(pager.getChildAt(1)).size() == 9);
		List<String> all = new ArrayList<String>(names(pager.getChildAt(0)));
		all.addAll(names(pager.getChildAt(1)));
		// Only membership is checked, since the order of the pager's children is not tied to the
		// tab order.
		assertTrue(all.containsAll(PLAYERS) && all.containsAll(COACHES));

		// The header's menu belongs to the tab shown.
		tabs.getChildAt(0).performClick();
		// With the first tab shown, choosing coaches in the header switches that tab's carousel,
		// not the other page's.
		choose(home, R.id.coaches);
		idleUntil("the first tab's coaches", () -> names(pager.getChildAt(0)).equals(COACHES));
	}

	/** Waits for the carousel to show these members (from the server when asked: with pictures). */
	private static CoverFlow cast(HomeActivity home, List<String> names, boolean fromServer) {
		// The view is looked up again on each check, because the CoverFlow may not exist yet or
		// may be replaced between checks.
		idleUntil(names.toString(), () -> {
			CoverFlow flow = (CoverFlow) home.findViewById(R.id.myCoverFlow);
			// names must not be empty, since item 0 is read once the names match. For example,
			// fromServer true passes only when that item has a non-empty thumbnail.
			return flow != null && names(flow).equals(names)
					&& fromServer == !((Cast) flow.getAdapter().getItem(0)).thumbnail.isEmpty();
		});
		return (CoverFlow) home.findViewById(R.id.myCoverFlow);
	}

	private static List<String> names(View view) {
		// The view may be a pager page that holds a carousel, not only the activity's root.
		CoverFlow flow = (CoverFlow) view.findViewById(R.id.myCoverFlow);
		List<String> names = new ArrayList<String>();
		// A null adapter ends the loop at once and gives an empty list for a carousel not yet
		// bound.
		for (int i = 0; flow.getAdapter() != null && i < flow.getAdapter().getCount(); i++) {
			names.add(((Cast) flow.getAdapter().getItem(i)).castName);
		}
		return names;
	}

	/** Picks the item from the header's "more" popup. */
	private static void choose(HomeActivity home, int item) {
		// Unlike the first test, this does not assert that the popup is showing before its
		// listener is called.
		home.findViewById(R.id.btn_menu_more).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	private static String text(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
