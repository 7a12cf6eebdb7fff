/*
 * Starts player loading through a PlayerProxy that reports to the given LoadPlayerListenter. The
 * constructor first copies the last player update time from the session store into
 * WebServiceConfig. initData then reads players from local storage, and onPlayerLoadLocalError
 * turns to the server or the cache depending on the network. A static flag, shared by every
 * instance, records whether the background service is disabled.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;

public class PlayerController {
	protected Activity mActivity;
	protected PlayersFragment mFragement;
	protected DBHelper dbHelper = null;
	protected PlayerProxy playerProxy = null;
	/**
	 * Static, so one value holds for the whole process; it starts false and only the two static
	 * setters change it.
	 */
	private static boolean stopAutoRun = false;

	public PlayerController(Activity activity, LoadPlayerListenter l) {
		mActivity = activity;
		dbHelper = DBHelper.getInstance();
		playerProxy = new PlayerProxy(activity, l);
		// Reads 0 when no update time has been stored.
		long timeUpdated = WKSessionStores.getIntance().getLong("updated_time", 0);
		WebServiceConfig.setPlayerLastUpdatedTime(timeUpdated);
	}

	public void onChangePostListNotify(final boolean isPullUpdate) {

	}

	public void onChangePlayerListNotify() {

	}
	
	public void onPlayerDetailChanged(){
		
	}

	public void onPlayerLoadLocalError() {
		// With a network connection the players are fetched from the server; without one, the
		// cached players are used.
		if (Utils.checkNetworkAvailable(mActivity)) {
			playerProxy.startGetPlayer();
		} else {
			playerProxy.startGetCachedPlayers();
		}
	}

	public void initData() {
		playerProxy.startGetLocalPlayer();
		WFLog.getInstance().logD("startGetLocalPlayer");
	}

	public String getDeviceToken() {
		// Reads the device's GCM registration id for this app.
		final String regId = GCMRegistrar.getRegistrationId(mActivity);
		return regId;
	}

	public DBHelper getDbHelper() {
		return dbHelper;
	}
	public Activity getActivity(){
		return mActivity;
	}
	public static boolean isStopBackgroundService() {
		return stopAutoRun;
	}

	public static void disableBackgroundService() {
		stopAutoRun = true;
	}

	public static void enableBackgroundService() {
		stopAutoRun = false;
	}

}
