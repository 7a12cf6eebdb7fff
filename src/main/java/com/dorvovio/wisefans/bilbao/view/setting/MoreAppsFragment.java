package com.dorvovio.wisefans.bilbao.view.setting;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The more-apps screen: a plain screen with its title.
 */
public class MoreAppsFragment extends PlainFragment {

	public MoreAppsFragment() {
		super(HomeActivity.TYPE_MORE_APP, R.string.menu_more_app);
	}
}
