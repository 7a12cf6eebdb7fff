/*
 * Tests push registration, incoming push messages and the intents that route HomeActivity to its
 * screens, using Robolectric shadows of the application and of NotificationManager. Registration
 * runs GCMIntentService by hand with the intent the app queued, then reads the server's devices
 * list and the last registration status broadcast. Routing tests start HomeActivity with a
 * push_type or SCREEN_TYPE intent, pass later ones through the inherited newIntent helper, and
 * wait in shows until the main container holds the expected fragment type. Started activities are
 * read from the application shadow, where peek leaves the intent queued and get removes it.
 */
package com.dorvovio.wisefans.bilbao.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.ImageViewerActivity;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.match.MatchFragmentHolder;
import com.dorvovio.wisefans.bilbao.media.MediaFragment;
import com.dorvovio.wisefans.bilbao.media.VideoFragment;
import com.dorvovio.wisefans.bilbao.model.push.CommonUtilities;
import com.dorvovio.wisefans.bilbao.model.push.GCMIntentService;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.players.PlayerDetailActivity;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.bilbao.view.news.NewsDetailActivity;
import com.dorvovio.wisefans.bilbao.view.news.NewsFragment;
import com.google.android.gcm.GCMRegistrar;

public class PushTest extends AppTestCase {

	/**
	 * The Robolectric application, whose shadow records the services, activities and broadcasts
	 * each test checks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** At start the app registers; the push service sends the id to the stand-in, which keeps it. */
	@Test
	public void registrationIdReachesTheServer() throws Exception {
		startHome();
		// Starting HomeActivity only queues the registration service intent; nextService takes it
		// off the queue and runService runs it, since Robolectric does not start services itself.
		runService(nextService(GCMRegistrar.ACTION_REGISTRATION));

		// kept polls the server for the id GCMRegistrar now holds; the status broadcast is awaited
		// separately because it may come later.
		idleUntil("the device kept", () -> kept(GCMRegistrar.getRegistrationId(app)));
		idleUntil("the status broadcast", () -> status() != null);
		assertTrue(status());
		assertTrue(WKSessionStores.getIntance().getBoolean("IS_REGISTERED_DEVICE_TOKEN", false));

		// A second start, with the token recorded as registered, must queue no service at all.
		startHome();
		assertNull(shadowOf(app).peekNextStartedService());
	}

	/** A refused registration is broadcast as failed, and the next start registers again. */
	@Test
	public void refusedRegistrationIsTriedAgainAtNextStart() throws Exception {
		// A plain string put into the server's devices list is how this test makes the server
		// refuse the registration.
		server.list("devices").put("not a device");
		startHome();
		runService(nextService(GCMRegistrar.ACTION_REGISTRATION));

		idleUntil("the status broadcast", () -> status() != null);
		assertFalse(status());
		assertFalse(WKSessionStores.getIntance().getBoolean("IS_REGISTERED_DEVICE_TOKEN", false));

		startHome();
		// Because the failure left IS_REGISTERED_DEVICE_TOKEN false, the next start queues the
		// registration again.
		assertEquals(GCMRegistrar.ACTION_REGISTRATION, nextService(GCMRegistrar.ACTION_REGISTRATION).getAction());
	}

	/** A message posts a notification with the chosen sound that opens HomeActivity with its data. */
	@Test
	public void messagePostsNotificationThatCarriesItsExtras() throws Exception {
		// The sound preference holds a raw resource id as text; the channel's sound must be the
		// android.resource URI built from the package name and that id.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("list_preference_sound", String.valueOf(R.raw.whistle)).commit();
		Intent message = new Intent(GCMRegistrar.ACTION_MESSAGE).putExtra("push_type", "match")
				.putExtra("tournamentId", "liga").putExtra("seasonId", "liga-now").putExtra("objectId", "liga-now-3")
				.putExtra("message", "Kick-off in one hour");
		// The message carries the match ids that the notification's content intent must hand on to
		// HomeActivity.
		runService(message);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil("a notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Kick-off in one hour", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.whistle),
				manager.getNotificationChannel(notification.getChannelId()).getSound());
		// getSavedIntent exposes the intent wrapped inside the notification's PendingIntent.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("match", open.getStringExtra("push_type"));
		assertEquals("liga", open.getStringExtra("tournamentId"));
		assertEquals("liga-now", open.getStringExtra("seasonId"));
		assertEquals("liga-now-3", open.getStringExtra("objectId"));
	}

	/** Each push type opens its screen, at a cold start and when the app runs (onNewIntent). */
	@Test
	public void eachPushTypeOpensItsScreen() {
		// At a cold start a player push opens the players tab and then the detail of the player's
		// post.
		HomeActivity home = startHome(push("player").putExtra("push_player_id", "p1")
				.putExtra("push_post_id", "unaiagirre1_2").putExtra("push_post_type", "0"));
		shows(home, PlayersFragment.class);
		idleUntil("the player's post", () -> started(PlayerDetailActivity.class.getName()));

		// From here on each push reaches the same running HomeActivity through newIntent.
		newIntent(push("media").putExtra("push_album_id", "a1").putExtra("push_media_id", "p11")
				.putExtra("push_media_type", "photo"));
		shows(home, MediaFragment.class);
		idleUntil("the pushed photo", () -> started(ImageViewerActivity.class.getName()));
		// The photos shown open the pushed album themselves.
		newIntent(push("album").putExtra("push_album_id", "a3").putExtra("push_media_type", "photo"));
		idleUntil("the pushed album", () -> "CUP NIGHT".equals(((TextView) home.findViewById(R.id.txt_main_title)).getText().toString()));
		newIntent(push("media").putExtra("push_album_id", "a2").putExtra("push_media_id", "v21")
				.putExtra("push_media_type", "video"));
		shows(home, VideoFragment.class);
		newIntent(push("match").putExtra("tournamentId", "liga").putExtra("seasonId", "liga-now")
				.putExtra("objectId", "liga-now-3"));
		shows(home, MatchFragmentHolder.class);

		// A news push starts NewsDetailActivity directly, with a serialized News whose content is
		// the message text.
		newIntent(push("new").putExtra("title", "Club news").putExtra("message", "Training at ten")
				.putExtra("link", "http://127.0.0.1:8765/files/news/1.html").putExtra("newsId", "1").putExtra("categoryId", "1"));
		Intent news = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("Training at ten", ((News) news.getSerializableExtra("news_object_key")).content);
	}

	/** The SCREEN_TYPE extra opens players, videos, photos or news; a jump to photos sets the header. */
	@Test
	public void screenTypeOpensItsTab() {
		// A cold start with the photo type must set the PHOTOS header; after Back to the grid
		// menu, each type is sent through newIntent, photo and video twice, to check switches from
		// every kind of screen.
		HomeActivity home = startHome(jump(HomeActivity.TYPE_PHOTO));
		shows(home, MediaFragment.class);
		assertEquals("PHOTOS", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
		home.onBackPressed();
		shows(home, LivelyGridMenuFragment.class);
		newIntent(jump(HomeActivity.TYPE_PLAYER));
		shows(home, PlayersFragment.class);
		newIntent(jump(HomeActivity.TYPE_VIDEO));
		shows(home, VideoFragment.class);
		newIntent(jump(HomeActivity.TYPE_PHOTO));
		shows(home, MediaFragment.class);
		assertEquals("PHOTOS", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
		newIntent(jump(HomeActivity.TYPE_VIDEO));
		shows(home, VideoFragment.class);
		newIntent(jump(HomeActivity.TYPE_NEWS));
		shows(home, NewsFragment.class);
	}

	/**
	 * Builds a HomeActivity intent whose SCREEN_TYPE extra holds one of HomeActivity's type codes.
	 */
	private Intent jump(int type) {
		return new Intent(app, HomeActivity.class).putExtra(HomeActivity.SCREEN_TYPE, type);
	}

	/**
	 * Only push_type is set here; callers add the extras that type needs.
	 */
	private Intent push(String type) {
		return new Intent(app, HomeActivity.class).putExtra("push_type", type);
	}

	/**
	 * Removes the next started service from the queue and fails unless there is one with the
	 * expected action.
	 */
	private Intent nextService(String action) {
		Intent service = shadowOf(app).getNextStartedService();
		assertTrue("no service started", service != null);
		assertEquals(action, service.getAction());
		return service;
	}

	/**
	 * Creates the service with the given intent and delivers one start command with start id 1.
	 */
	private static void runService(Intent intent) {
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * An empty token never matches, so polling keeps waiting until registration has produced an
	 * id.
	 */
	private boolean kept(String token) {
		JSONArray devices = server.list("devices");
		for (int i = 0; i < devices.length(); i++) {
			if (token.length() > 0 && token.equals(devices.optJSONObject(i).optString("token"))) {
				return true;
			}
		}
		return false;
	}

	/** The status of the last registration broadcast, or null if none was sent. */
	private Boolean status() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Walking from the newest broadcast back makes the latest status win; a status broadcast
		// without the extra reads as false.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i).getBooleanExtra(CommonUtilities.EXTRA_STATUS, false);
			}
		}
		return null;
	}

	/**
	 * Peeking leaves the intent queued for later checks; nothing started, or an intent without a
	 * component, gives false.
	 */
	private boolean started(String className) {
		Intent next = shadowOf(app).peekNextStartedActivity();
		return next != null && next.getComponent() != null && className.equals(next.getComponent().getClassName());
	}

	/** Waits until the container shows a screen of this type. */
	private static void shows(HomeActivity home, Class<? extends Fragment> type) {
		// isInstance also accepts subclasses of the expected type, and the simple name labels the
		// wait.
		idleUntil(type.getSimpleName(), () -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_container)));
	}

}
