/*
 * Walks each route to the app's screens: the side menu rows, the grid cells, the two fan-cheering
 * screens opened only by code, Back and logout. openAndGoBack clicks a view and waits until
 * main_container holds the expected fragment class and mCurrentTab has the expected type. It then
 * checks the header title and that the sliding menu is closed, presses Back, and waits for the
 * grid and TYPE_HOME. signIn puts a user and a digital ID into the WFAccountProxy singleton before
 * home starts, so screens that need a user open instead of falling back home. The last test checks
 * that logout clears that state.
 */
package com.dorvovio.wisefans.bilbao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.club.ClubFragment;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.match.MatchFragmentHolder;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.MediaFragment;
import com.dorvovio.wisefans.bilbao.media.VideoFragment;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.search.SearchFragment;
import com.dorvovio.wisefans.bilbao.sosie.view.WISeFansStarSosieTab;
import com.dorvovio.wisefans.bilbao.timeline.TimeLineFragment;
import com.dorvovio.wisefans.bilbao.view.castandtechcommittee.CastFragment;
import com.dorvovio.wisefans.bilbao.view.fanscheering.AllFragment;
import com.dorvovio.wisefans.bilbao.view.fanscheering.FansCheeringFragmentHolder;
import com.dorvovio.wisefans.bilbao.view.fanscheering.JustMeFragment;
import com.dorvovio.wisefans.bilbao.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.bilbao.view.news.NewsFragment;
import com.dorvovio.wisefans.bilbao.view.setting.MoreAppsFragment;
import com.dorvovio.wisefans.bilbao.view.setting.SettingFragment;
import com.dorvovio.wisefans.bilbao.view.store.MainStoreFragment;

/** The side menu, the grid's cells, the header and Back. */
public class HomeNavigationTest extends AppTestCase {

	/**
	 * The fragment in main_container is the screen the user sees, and every wait below is tested
	 * against it.
	 */
	private static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.main_container);
	}

	private static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString();
	}

	/**
	 * The email and username set here are what the logout test expects to see in the menu header.
	 */
	private static void signIn() {
		WFUser user = new WFUser();
		user.userId = "u1";
		user.sessionToken = "token1";
		user.username = "fan1";
		user.email = "fan1@example.org";
		WFAccountProxy.getInstance().setCurrentUser(user);
		WFAccountProxy.getInstance().saveDigitalID("WF-00000001");
	}

	/** Opens the screen through the view (a menu row or a cell), checks its header, then goes Back home. */
	private static void openAndGoBack(HomeActivity home, int view, int type, Class<?> screen, String title) {
		home.findViewById(view).performClick();
		// Both the fragment class and mCurrentTab must match, so a screen opened with the wrong
		// type still fails.
		idleUntil(screen.getSimpleName(), () -> screen.isInstance(shown(home)) && home.mCurrentTab == type);
		assertEquals(title, title(home));
		assertFalse(home.getSlidingMenu().isMenuShowing());
		home.onBackPressed();
		idleUntil("Back from " + screen.getSimpleName(), () -> shown(home) instanceof LivelyGridMenuFragment
				&& home.mCurrentTab == HomeActivity.TYPE_HOME);
		assertEquals("HOME", title(home));
	}

	@Test
	public void eachMenuRowOpensItsScreenAndBackReturnsHome() {
		signIn();
		HomeActivity home = startHome();
		// Each row holds the menu view, the mCurrentTab value expected after the click, the
		// fragment class and the header title.
		Object[][] rows = { { R.id.layout_timeline, 16, TimeLineFragment.class, "TIMELINE" },
				{ R.id.layout_club, 6, ClubFragment.class, "CLUB INTRODUCTION" }, { R.id.layout_news, 3, NewsFragment.class, "NEWS" },
				{ R.id.layout_elenco, 4, CastFragment.class, "PLAYERS" }, { R.id.layout_matches, 5, MatchFragmentHolder.class, "MATCHES" },
				{ R.id.layout_player, 0, PlayersFragment.class, "PLAYERS" }, { R.id.layout_photo, 2, MediaFragment.class, "PHOTOS" },
				{ R.id.layout_video, 1, VideoFragment.class, "VIDEOS" },
				{ R.id.layout_fanscheering, 18, FansCheeringFragmentHolder.class, "FANS CHEERING" },
				{ R.id.layout_store, 13, MainStoreFragment.class, "STORE" }, { R.id.layout_star, 11, WISeFansStarSosieTab.class, "STAR" },
				{ R.id.layout_search, 7, SearchFragment.class, "SEARCH" }, { R.id.layout_setting, 8, SettingFragment.class, "SETTINGS" },
				{ R.id.layout_more_app, 9, MoreAppsFragment.class, "MORE APPS" } };
		for (Object[] row : rows) {
			// The menu is opened before each row, and openAndGoBack then checks that picking a row
			// closed it.
			home.findViewById(R.id.btn_slide_menu).performClick();
			assertTrue(home.getSlidingMenu().isMenuShowing());
			openAndGoBack(home, (Integer) row[0], (Integer) row[1], (Class<?>) row[2], (String) row[3]);
		}
		// Opening the star screen leaves sosie_first set to true in the session store.
		assertTrue(WKSessionStores.getIntance().getBoolean("sosie_first", false));
		// The home row closes the menu and keeps the grid.
		home.findViewById(R.id.btn_slide_menu).performClick();
		// Unlike the other rows, the home row opens no screen: it only closes the menu and keeps
		// the grid.
		home.findViewById(R.id.layout_home).performClick();
		idleUntil("the menu closed", () -> !home.getSlidingMenu().isMenuShowing());
		assertTrue(shown(home) instanceof LivelyGridMenuFragment);
	}

	@Test
	public void eachCellOpensItsScreenAndBackReturnsHome() {
		HomeActivity home = startHome();
		Object[][] cells = { { R.id.layout_cell_news, 3, NewsFragment.class, "NEWS" }, { R.id.layout_cell_social, 0, PlayersFragment.class, "PLAYERS" },
				{ R.id.layout_cell_match, 5, MatchFragmentHolder.class, "MATCHES" }, { R.id.layout_cell_bio, 4, CastFragment.class, "PLAYERS" },
				{ R.id.layout_cell_video, 1, VideoFragment.class, "VIDEOS" }, { R.id.layout_cell_photo, 2, MediaFragment.class, "PHOTOS" },
				{ R.id.layout_cell_club, 6, ClubFragment.class, "CLUB INTRODUCTION" }, { R.id.layout_cell_store, 13, MainStoreFragment.class, "STORE" } };
		for (Object[] cell : cells) {
			// Two cells open the same fragment class as different menu rows, each with the type
			// and title given here.
			openAndGoBack(home, (Integer) cell[0], (Integer) cell[1], (Class<?>) cell[2], (String) cell[3]);
		}

		// Once every cell has a row in its table, a refresh needs no cached home data and still ends.
		DBHelper db = DBHelper.getInstance();
		DBManager media = DBManager.getInstance(home);
		// The players screen visited above stores player p1; the wait ends once that row exists.
		idleUntil("the players stored", () -> db.getPlayerTable().getPlayer("p1") != null);
		PlayerVO player = db.getPlayerTable().getPlayer("p1");
		player.latest_post = "Aupa!";
		db.getPlayerTable().updatePlayer(player);
		// The wait needs a random row from each table the refresh reads, in both DBHelper and the
		// media DBManager, so every cell can be filled without the cached home data.
		idleUntil("a row for every cell", () -> db.getNewsTable().getRandomNews() != null && db.getPlayerTable().getRandomPlayer() != null
				&& media.getMediaTable().fetchRandomRow(true) != null && media.getAlbumTable().fetchRandomRow() != null
				&& db.getCastTable().getRandomCast() != null && db.getTournamentTable().getRandomTour() != null);
		View refresh = home.findViewById(R.id.btn_lively_refresh);
		refresh.performClick();
		// The button hides at once on the click and shows again only when the refresh has ended.
		assertEquals(View.GONE, refresh.getVisibility());
		idleUntil("the refresh spinner hidden", () -> refresh.getVisibility() == View.VISIBLE);
	}

	/** Fan cheering's own two screens, which only code opens, set their header as the others do. */
	@Test
	public void fanCheeringScreensSetTheirHeader() {
		HomeActivity home = startHome();
		// Each entry holds the type passed to onItemMenuClickListener, the fragment class expected
		// and the header title.
		Object[][] screens = { { 14, JustMeFragment.class, "JUST ME" }, { 15, AllFragment.class, "ALL FANS" } };
		for (Object[] screen : screens) {
			home.onItemMenuClickListener((Integer) screen[0], false);
			idleUntil(screen[2].toString(), () -> ((Class<?>) screen[1]).isInstance(shown(home)));
			// mCurrentTab must equal the type passed in, as it does for the screens opened from
			// the menu.
			assertEquals(screen[0], home.mCurrentTab);
			assertEquals(screen[2], title(home));
		}
	}

	@Test
	public void backAtHomeLeavesTheApp() {
		HomeActivity home = startHome();
		// A value of 2 is saved first, so the assertion below can tell that leaving the app
		// removed it.
		WKSessionStores.getIntance().saveInt("social_count", 2);
		home.onBackPressed();
		assertTrue(home.isFinishing());
		// Leaving the app from home removes social_count, so the default -1 comes back.
		assertEquals(-1, WKSessionStores.getIntance().getInt("social_count", -1));
	}

	@Test
	public void logoutAfterConfirmClearsTheUser() {
		signIn();
		HomeActivity home = startHome();
		home.onItemMenuClickListener(HomeActivity.TYPE_FANSCHEERING, false);
		idleUntil("fans cheering", () -> shown(home) instanceof FansCheeringFragmentHolder);
		home.findViewById(R.id.btn_slide_menu).performClick();
		assertEquals("fan1", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
		assertEquals("fan1@example.org", ((TextView) home.findViewById(R.id.txt_user_email_value)).getText().toString());

		home.findViewById(R.id.layout_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle lets the dialog's click run; cancelling must leave the user signed in.
		idle(100);
		assertTrue(WFAccountProxy.getInstance().isLoggedIn());

		home.findViewById(R.id.layout_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Fans cheering needs a user: the app falls back home, with the menu closed.
		idleUntil("the grid", () -> shown(home) instanceof LivelyGridMenuFragment);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertNull(WFAccountProxy.getInstance().getCurrentUser());
		// Logout resets the digital ID to an empty string.
		assertEquals("", WFAccountProxy.getInstance().getDigitalID());
		// After destroy the proxy must still report logged out, so the stored session was cleared
		// too, not only the one in memory.
		WFAccountProxy.getInstance().destroy();
		assertFalse("the stored session is gone", WFAccountProxy.getInstance().isLoggedIn());
		assertEquals("Log in", ((TextView) home.findViewById(R.id.txt_username)).getText().toString());
		// Without a user, the menu hides both the logout row and the user info block.
		assertEquals(View.GONE, home.findViewById(R.id.layout_logout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ll_user_infor).getVisibility());
	}
}
