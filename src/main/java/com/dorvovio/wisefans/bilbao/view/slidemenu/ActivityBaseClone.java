/*
 * Sets up, on creation, the session store reference and the sliding menu behind the content, so
 * subclasses have both once super.onCreate returns.
 */
package com.dorvovio.wisefans.bilbao.view.slidemenu;

import android.os.Bundle;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A sliding-menu activity with the app's side menu (SlidingMenuFragment) behind its content.
 */
public class ActivityBaseClone extends SlidingFragmentActivity {
	protected WKSessionStores store;
	protected SlidingMenuFragment mSlidingMenuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = WKSessionStores.getIntance();
		setBehindContentView(R.layout.menu_frame);
		// After a re-creation the fragment manager may already hold the menu fragment restored
		// from saved state; reusing it avoids adding a second copy on top.
		mSlidingMenuFragment = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		if (mSlidingMenuFragment == null) {
			mSlidingMenuFragment = new SlidingMenuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mSlidingMenuFragment).commit();
		}
	}
}
