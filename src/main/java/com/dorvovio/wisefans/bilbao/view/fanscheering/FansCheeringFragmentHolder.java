package com.dorvovio.wisefans.bilbao.view.fanscheering;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The fans cheering screen: a plain screen with its title.
 */
public class FansCheeringFragmentHolder extends PlainFragment {

	public FansCheeringFragmentHolder() {
		super(HomeActivity.TYPE_FANSCHEERING, R.string.menu_fanscheering);
	}
}
