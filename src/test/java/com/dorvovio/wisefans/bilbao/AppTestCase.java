package com.dorvovio.wisefans.bilbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.provider.MediaWebService;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.facebook.Session;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/**
 * Base of the tests: the stand-in server with its data as on disk, the app's singletons made anew
 * for each test's application, and the main looper run until a result shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandInServer server;
	private ActivityController<HomeActivity> home;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void dropSingletons() {
		if (home != null) {
			home.pause().stop().destroy();
		}
		WFAccountProxy.getInstance().destroy();
		WKSessionStores.getIntance().destroy();
		new PlayerProxy(RuntimeEnvironment.getApplication()).destroy();
		DBHelper.getInstance().destroy();
		DBManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
		MediaConfig.getInstance(RuntimeEnvironment.getApplication()).destroy();
		MediaWebService.getInstance(RuntimeEnvironment.getApplication()).destroy();
		WebServiceConfig.setPlayerLastUpdatedTime(0);
		Session.setActiveSession(null);
	}

	/** Stops the stand-in server, as when the services cannot be reached. */
	protected static void stopServer() {
		((HttpServer) System.getProperties().get("standin.server")).stop(0);
	}

	/** Starts the app at its launcher, HomeActivity, with the given intent, and lets it load. */
	protected HomeActivity startHome(Intent intent) {
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		idle(500);
		return home.get();
	}

	protected HomeActivity startHome() {
		return startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
	}

	/** Hands the intent to the running HomeActivity (single top), as a tapped push does. */
	protected void newIntent(Intent intent) {
		home.newIntent(intent);
	}

	/** Starts the activity that the app started last, which must be of this type, as Android would. */
	protected static <T extends Activity> T startNext(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity was started", next != null);
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle(200);
		return activity;
	}

	/** Runs the main looper, with short pauses for the background work, for about ms. */
	protected static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep();
		}
	}

	/** The value of the object's private field, for state that no view shows. */
	protected static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
