/*
 * Initializes the image loader with its default configuration once per process, before any screen
 * shows images. It also keeps the application context in a static field for code without a
 * Context, such as WKSessionStores. getContext returns null until onCreate has run.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.app.Application;
import android.content.Context;

import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class WISeFansApp extends Application {
	private static Context context;
	/** The player handed from the list to the detail screen. */
	private PlayerVO currentPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}

	public PlayerVO getCurrentPlayer() {
		return currentPlayer;
	}

	public void setCurrentPlayer(PlayerVO player) {
		currentPlayer = player;
	}
}
