/*
 * Tests the notification settings screen: push switches backed by the server, offline and failed
 * sends, the sound list with its reset, and the social switch tied to player favourites. open
 * reaches the screen through HomeActivity's settings and waits until the match toggle is enabled,
 * which marks the end of the screen's server reads. Server state is seeded through the Transporter
 * singleton beforehand, and results are checked on the server, in WKSessionStores and in toasts.
 * homeWithAFavourite prepares a favourite by posting it to the server and letting the players tab
 * sync it in.
 */
package com.dorvovio.wisefans.bilbao.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.NotificationSettings;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.players.SelectFavoriteActivity;

public class NotificationSettingsTest extends AppTestCase {
	/**
	 * The singleton both seeds the server before a screen opens and reads back what the screen
	 * sent.
	 */
	private final Transporter transporter = Transporter.getInstance();

	/** Opens the notification settings from the settings screen and lets the server reads end. */
	private NotificationSettings open() {
		return open(startHome());
	}

	private NotificationSettings open(HomeActivity home) {
		// The menu listener is called directly instead of tapping the side menu; the settings
		// layout appears after the wait.
		home.onItemMenuClickListener(HomeActivity.TYPE_SETTING, false);
		idleUntil("the settings", () -> home.findViewById(R.id.layout_setting_notification) != null);
		home.findViewById(R.id.layout_setting_notification).performClick();
		// The click is expected to start NotificationSettings, which startNext returns.
		NotificationSettings screen = startNext(NotificationSettings.class);
		// The toggles stay disabled until the server's settings are read, so an enabled toggle is
		// the signal to go on.
		idleUntil("the server's settings", () -> toggle(screen, R.id.toggleBtnMatches).isEnabled());
		return screen;
	}

	private static ToggleButton toggle(NotificationSettings screen, int id) {
		return (ToggleButton) screen.findViewById(id);
	}

	/** The switches show the stand-in's settings; leaving with a change sends it there. */
	@Test
	public void pushSwitchesShowAndChangeTheServersSettings() {
		// Seeds the server with matches enabled and news disabled before opening, so the switches
		// must show those values.
		transporter.updatePushSettings(Transporter.url("push/wfpushsetting"), "match", "enable", "news", "disable");
		NotificationSettings screen = open();
		assertFalse(toggle(screen, R.id.toggleBtnNews).isChecked());
		assertTrue(toggle(screen, R.id.toggleBtnMatches).isChecked());

		// Both switches flip, but the changes are only sent when the screen is left.
		toggle(screen, R.id.toggleBtnNews).performClick();
		toggle(screen, R.id.toggleBtnMatches).performClick();
		screen.findViewById(R.id.btn_back).performClick();
		idleUntil("the update", () -> screen.isFinishing());
		assertEquals(screen.getString(R.string.change_status_push_Settings_success), ShadowToast.getTextOfLatestToast());
		assertEquals("enable", transporter.getPushNewsSettings());
		assertEquals("disable", transporter.getPushMatchesSettings());
		// The session store keeps each setting as 1 for enable and -1 for disable.
		assertEquals(1, WKSessionStores.getIntance().getInt("PUSH_NEWS_SETTINGS", 0));
		assertEquals(-1, WKSessionStores.getIntance().getInt("PUSH_MATCHES_SETTINGS", 0));
	}

	/** Offline, leaving says so and sends nothing; a failed send says so and keeps the cache. */
	@Test
	public void offlineOrFailedChangeIsNotKept() throws Exception {
		NotificationSettings screen = open();
		toggle(screen, R.id.toggleBtnNews).performClick();
		// The current network is saved so it can be put back for the second half.
		ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline, Back finishes the screen at once with the internet message, and the server's
		// news setting stays enable.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.pls_enable_internet_to_update_push_settings),
				ShadowToast.getTextOfLatestToast());
		assertEquals("enable", transporter.getPushNewsSettings());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		NotificationSettings again = open();
		toggle(again, R.id.toggleBtnNews).performClick();
		// With the server stopped the send fails; the failure toast shows and the cached news
		// setting stays 1.
		stopServer();
		again.onBackPressed();
		idleUntil("the failed update", () -> again.isFinishing());
		assertEquals(again.getString(R.string.change_status_push_Settings_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, WKSessionStores.getIntance().getInt("PUSH_NEWS_SETTINGS", 0));
	}

	/** The sound list holds the raw sounds' ids; reset brings the defaults back. */
	@Test
	public void soundListAndReset() {
		NotificationSettings screen = open();
		ListPreference sound = (ListPreference) screen.findPreference("list_preference_sound");
		assertNotNull("the sound list is shown", sound);
		// The value is a raw resource id as text; its entry name goal is the default, summarised
		// as Goal.
		assertEquals("goal", screen.getResources().getResourceEntryName(Integer.parseInt(sound.getValue())));
		assertEquals("Goal", sound.getSummary());

		String whistle = String.valueOf(R.raw.whistle);
		// setValue does not call the change listener, so the listener is called by hand; true
		// means the new value is accepted.
		assertTrue(sound.getOnPreferenceChangeListener().onPreferenceChange(sound, whistle));
		sound.setValue(whistle);
		assertEquals("Whistle", sound.getSummary());
		((CheckBoxPreference) screen.findPreference("checkbox_preference_alert")).setChecked(false);

		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.list).getParent();
		// The reset button is the last child of the list's parent; it brings back the goal sound
		// and the checked alert.
		content.getChildAt(content.getChildCount() - 1).performClick();
		sound = (ListPreference) screen.findPreference("list_preference_sound");
		assertEquals(String.valueOf(R.raw.goal), sound.getValue());
		assertEquals("Goal", sound.getSummary());
		assertTrue(((CheckBoxPreference) screen.findPreference("checkbox_preference_alert")).isChecked());
	}

	/** Loads the players with the stand-in's favourite p2 for this device, as the players tab does. */
	private HomeActivity homeWithAFavourite() {
		// A PlayerVO with just id p2 and is_favorite 1 is posted as this device's favourite, and
		// the players tab's sync then loads it into PlayerProxy.
		PlayerVO chosen = new PlayerVO();
		chosen.id = "p2";
		chosen.is_favorite = 1;
		transporter.postPlayerData(new Vector<PlayerVO>(Collections.singletonList(chosen)));
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_player).performClick();
		idleUntil("the favourites", () -> PlayerProxy.getFavoriteList().size() == 1);
		PlayersFragment tab = (PlayersFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_container);
		// The tab's sync ends before the test goes on to the settings.
		idleUntil("the players' sync", () -> !tab.isLoadingData());
		return home;
	}

	/**
	 * Sums is_favorite over the server's players, counting favourites while the flag is 0 or 1.
	 */
	private int favouritesOnTheServer() {
		int count = 0;
		for (PlayerVO player : transporter.getPlayerCDNData()) {
			count += player.is_favorite;
		}
		return count;
	}

	/** With favourites the social switch is on; off clears them on the stand-in; on opens the picker. */
	@Test
	public void socialSwitchOffClearsTheFavourites() {
		NotificationSettings screen = open(homeWithAFavourite());
		ToggleButton social = toggle(screen, R.id.toggleBtnSocial);
		assertTrue(social.isChecked());

		// Turning social off clears the favourites on the server; the short idle lets the screen
		// finish handling the reply before the switch and list are checked, and no picker is
		// started.
		social.performClick();
		idleUntil("the favourites cleared", () -> favouritesOnTheServer() == 0);
		idle(100);
		assertFalse(social.isChecked());
		assertTrue(PlayerProxy.getFavoriteList().isEmpty());
		assertNull(shadowOf(screen).peekNextStartedActivity());

		// Turning social on opens SelectFavoriteActivity; a cancelled result leaves the switch off
		// and starts nothing else.
		social.performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectFavoriteActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertFalse(social.isChecked());
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	/** A failed "social off" puts the favourites back and the switch on, and says so. */
	@Test
	public void failedSocialOffRestoresTheFavourites() {
		NotificationSettings screen = open(homeWithAFavourite());
		ToggleButton social = toggle(screen, R.id.toggleBtnSocial);
		// With the server stopped the clearing fails, so the switch returns to on, the one
		// favourite is back and no picker opens.
		stopServer();
		social.performClick();
		idleUntil("the failure", () -> screen.getString(R.string.change_status_push_Settings_failed)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(social.isChecked());
		assertEquals(1, PlayerProxy.getFavoriteList().size());
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}
}
