package com.dorvovio.wisefans.bilbao.view.store;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The store screen: a plain screen with its title.
 */
public class MainStoreFragment extends PlainFragment {

	public MainStoreFragment() {
		super(HomeActivity.TYPE_STORE, R.string.menu_store);
	}
}
