/*
 * Drives the players tab of HomeActivity under Robolectric against the test server held in the
 * inherited server field, checking the listed players, favourites, view counts and syncs. openTab
 * clicks the menu entry and waits both for rows and for the end of the fragment's sync. players,
 * names and open then read or tap the PullToRefreshListView through its adapter, keeping only
 * PlayerVO items so the pull header drops out. Favourites are checked in three places:
 * PlayerProxy's list, the DBHelper player table and the server's copy read by
 * favouritesOnTheStandIn. Tests that change server data refresh the list and wait for the sync
 * before asserting.
 */
package com.dorvovio.wisefans.bilbao.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.view.PullToRefreshListView;

/** The players tab, its favourites and a player's view count, on the stand-in's players. */
public class PlayersTabTest extends AppTestCase {

	/** Opens the tab from the menu and waits for its list and its first sync. */
	static PullToRefreshListView openTab(HomeActivity home) {
		// The click switches the main container to the players tab, and the fragment fills its
		// list asynchronously, so the list is only read after the waits below.
		home.findViewById(R.id.layout_player).performClick();
		// Rows can appear while the first sync is still running, so idleUntilSynced follows and
		// callers get a settled list.
		idleUntil("the players", () -> players(home).size() > 0);
		idleUntilSynced(home);
		return (PullToRefreshListView) home.findViewById(R.id.player_list);
	}

	/** Waits until the tab's background sync has ended, so none runs on after the test. */
	static void idleUntilSynced(HomeActivity home) {
		// The fragment is looked up from the main container, so this holds only while the players
		// tab is shown; any other fragment there makes the cast throw ClassCastException.
		PlayersFragment tab = (PlayersFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_container);
		idleUntil("the sync", () -> !tab.isLoadingData());
	}

	/**
	 * Builds the result in adapter order; a missing list or adapter gives an empty list, which
	 * lets openTab poll before the tab exists.
	 */
	static List<PlayerVO> players(HomeActivity home) {
		List<PlayerVO> players = new ArrayList<PlayerVO>();
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.player_list);
		ListAdapter adapter = list == null ? null : list.getAdapter();
		// The null check sits in the loop condition, so a missing adapter ends the loop before any
		// getCount call.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Items that are not PlayerVO, such as the pull header, are skipped, so adapter
			// positions and indexes in the returned list differ.
			if (adapter.getItem(i) instanceof PlayerVO) {
				players.add((PlayerVO) adapter.getItem(i));
			}
		}
		return players;
	}

	/**
	 * The names keep list order, so open and the assertions can turn a name into a position with
	 * indexOf.
	 */
	static List<String> names(HomeActivity home) {
		List<String> names = new ArrayList<String>();
		for (PlayerVO player : players(home)) {
			names.add(player.popular_name);
		}
		return names;
	}

	/** Taps the row of the player named name, as the list shows it (the pull header is row 0). */
	static PlayerDetailActivity open(HomeActivity home, String name) {
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.player_list);
		// The +1 moves a player index past the header row: the first name, index 0, is tapped at
		// list position 1.
		list.performItemClick(null, names(home).indexOf(name) + 1, 0);
		// The click is expected to have started PlayerDetailActivity, which is returned so the
		// test can read its views.
		return startNext(PlayerDetailActivity.class);
	}

	@Test
	public void tabListsTheStandInsPlayersAndOpeningOneCountsAView() throws Exception {
		HomeActivity home = startHome();
		PullToRefreshListView list = openTab(home);
		// The server's list gives the tab ten players, with Agirre first in the tab's order.
		assertEquals(10, names(home).size());
		assertEquals("Agirre", names(home).get(0));
		// The first open shows each player's latest post, and no date for a player without posts.
		for (PlayerVO player : players(home)) {
			// The first argument names the failing player; the check ties a non-empty facebook or
			// twitter field to a non-zero latest_post_time, in both directions.
			assertEquals(player.popular_name, player.facebook.length() + player.twitter.length() > 0, player.latest_post_time > 0);
		}
		// getView is called on the adapter itself at the player's index plus one for the header,
		// with no view to reuse, to read the row's time label.
		View olabarria = list.getAdapter().getView(names(home).indexOf("Olabarria") + 1, null, list);
		assertEquals("", ((TextView) olabarria.findViewById(R.id.player_updated_time)).getText().toString());

		PlayerDetailActivity detail = open(home, "Elizondo");
		// Opening the detail updates p4's view count in the local player table; the test polls
		// because that write completes in the background.
		idleUntil("the view count", () -> DBHelper.getInstance().getPlayerTable().getPlayer("p4").WF_view_count == 109);
		assertEquals("Elizondo", ((TextView) detail.findViewById(R.id.message_player_name)).getText().toString());

		// The detail's favourite toggle adds the player to the favourites and takes him out again.
		detail.findViewById(R.id.message_player_favourite).performClick();
		assertEquals("Elizondo", PlayerProxy.getFavoriteList().get(0).popular_name);
		detail.findViewById(R.id.message_player_favourite).performClick();
		// The second tap undoes the first, so the favourite list is back to empty.
		assertTrue(PlayerProxy.getFavoriteList().isEmpty());
		// A net change reaches the stand-in when the screen is left, and the next sync keeps it.
		detail.findViewById(R.id.message_player_favourite).performClick();
		// Leaving through the back button is what sends the change; the wait polls the server
		// until its only favourite is Elizondo.
		detail.findViewById(R.id.btn_back).performClick();
		idleUntil("the upload", () -> favouritesOnTheStandIn().equals(Arrays.asList("Elizondo")));
		// A new updated_time on the first server record gives the next sync a changed record to
		// write locally, so the final assertion shows the favourite survived a real rewrite.
		server.list("players").getJSONObject(0).put("updated_time", System.currentTimeMillis());
		// onRefresh is called directly instead of a pull gesture, and the sync it starts is
		// awaited before the check.
		list.onRefresh();
		idleUntilSynced(home);
		assertEquals("Elizondo", PlayerProxy.getFavoriteList().get(0).popular_name);
	}

	@Test
	public void withoutNetworkTheTabListsTheBundledPlayers() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the tab lists players from the app's own files, which the
		// player_images/ path of the first image shows.
		shadowOf(manager).setActiveNetworkInfo(null);
		HomeActivity home = startHome();
		openTab(home);
		assertEquals(10, names(home).size());
		assertTrue(players(home).get(0).image.startsWith("player_images/"));
	}

	@Test
	public void pickerDoneReachesTheStandInAndTheSwitchShowsOnlyFavourites() throws Exception {
		HomeActivity home = startHome();
		openTab(home);
		// The picker is built directly with Robolectric rather than through the UI; its grid fills
		// asynchronously, hence the wait for at least four cells.
		SelectFavoriteActivity picker = Robolectric.buildActivity(SelectFavoriteActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid_player);
		idleUntil("the grid", () -> grid.getChildCount() >= 4);
		// Cells 1 and 3 are the players Arrieta and Elizondo, as the server's favourites asserted
		// below show.
		grid.getChildAt(1).performClick();
		grid.getChildAt(3).performClick();
		picker.findViewById(R.id.btn_done).performClick();
		// The picker finishes only after its upload, so isFinishing marks the end of the round
		// trip.
		idleUntil("the upload", picker::isFinishing);
		assertEquals(Arrays.asList("Arrieta", "Elizondo"), favouritesOnTheStandIn());

		// Each tap of the switch flips between favourites only and all players: the first shows
		// the two picked, the second brings back all ten.
		home.findViewById(R.id.imv_switch_player).performClick();
		assertEquals(Arrays.asList("Arrieta", "Elizondo"), names(home));
		home.findViewById(R.id.imv_switch_player).performClick();
		assertEquals(10, names(home).size());

		// A favourite toggled off and on again, then Back, stays a favourite.
		SelectFavoriteActivity again = Robolectric.buildActivity(SelectFavoriteActivity.class).setup().get();
		GridView cells = (GridView) again.findViewById(R.id.grid_player);
		idleUntil("the grid", () -> cells.getChildCount() >= 4);
		// Two taps on the same cell cancel out and Back leaves the picker; the two favourites
		// remain and p2's flag stays 1.
		cells.getChildAt(1).performClick();
		cells.getChildAt(1).performClick();
		again.findViewById(R.id.btn_back).performClick();
		assertEquals(2, PlayerProxy.getFavoriteList().size());
		assertEquals(1, DBHelper.getInstance().getPlayerTable().getPlayer("p2").is_favorite);
	}

	/** The star's list of players is built again from the table once the lists were dropped. */
	@Test
	public void starListIsBuiltAgainFromTheTable() {
		HomeActivity home = startHome();
		openTab(home);
		// destroy on a new PlayerProxy drops its lists; getAllPlayerList then loads them again,
		// and getPlayerListSosie(true) must once more return all ten.
		new PlayerProxy(home).destroy();
		PlayerProxy.getAllPlayerList();
		assertEquals(10, PlayerProxy.getPlayerListSosie(true).size());
	}

	/** A sync that ends after the tab was left arms no new poll. */
	@Test
	public void aSyncEndingAfterTheTabWasLeftArmsNoPoll() throws Exception {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_player).performClick();
		// Running the pending transaction puts the fragment in place at once, so its sync is
		// caught while still running.
		home.getSupportFragmentManager().executePendingTransactions();
		PlayersFragment tab = (PlayersFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_container);
		assertTrue(tab.isLoadingData());
		// Back leaves the tab before the sync ends; once it ends, mTimer, read through the
		// inherited field helper, must still be null, so no poll was scheduled.
		home.onBackPressed();
		home.getSupportFragmentManager().executePendingTransactions();
		idleUntil("the sync", () -> !tab.isLoadingData());
		assertNull(field(tab, "mTimer"));
	}

	@Test
	public void aFailedUploadPutsTheOldFavouritesBack() throws Exception {
		HomeActivity home = startHome();
		openTab(home);
		JSONArray players = server.list("players");
		// Locking the array keeps this removal from overlapping any other code that locks the same
		// array.
		synchronized (players) {
			// The fifth server record is removed before the picker opens; the test expects the
			// upload of the favourite chosen below to fail because of it.
			players.remove(4);
		}
		SelectFavoriteActivity picker = Robolectric.buildActivity(SelectFavoriteActivity.class).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.grid_player);
		idleUntil("the grid", () -> grid.getChildCount() >= 6);
		// Cell 5 shows Iturbe; after the failed upload the server, PlayerProxy and p5's table row
		// all show no favourite.
		grid.getChildAt(5).performClick();
		assertEquals("Iturbe", ((TextView) grid.getChildAt(5).findViewById(R.id.player_name)).getText().toString());
		picker.findViewById(R.id.btn_done).performClick();
		idleUntil("the upload", picker::isFinishing);
		assertTrue(favouritesOnTheStandIn().isEmpty());
		assertTrue(PlayerProxy.getFavoriteList().isEmpty());
		assertEquals(0, DBHelper.getInstance().getPlayerTable().getPlayer("p5").is_favorite);
	}

	@Test
	public void aPlayerDeletedOnTheStandInLeavesTheListAfterASync() throws Exception {
		HomeActivity home = startHome();
		PullToRefreshListView list = openTab(home);
		// The third server record is Bengoetxea; marking it deleted with a new updated_time makes
		// the next sync drop him, leaving nine players.
		JSONObject bengoetxea = server.list("players").getJSONObject(2);
		bengoetxea.put("status", "deleted").put("updated_time", System.currentTimeMillis());
		list.onRefresh();
		idleUntil("the sync", () -> names(home).size() == 9);
		assertFalse(names(home).contains("Bengoetxea"));
		// Waiting for the sync's end keeps its background work from running on after this test.
		idleUntilSynced(home);
	}

	/** The popular names of the players the stand-in keeps as this device's favourites. */
	private static List<String> favouritesOnTheStandIn() {
		List<String> names = new ArrayList<String>();
		// The server's player data is read through the Transporter singleton, and only players
		// whose is_favorite is exactly 1 are kept.
		for (PlayerVO player : Transporter.getInstance().getPlayerCDNData()) {
			if (player.is_favorite == 1) {
				names.add(player.popular_name);
			}
		}
		return names;
	}
}
