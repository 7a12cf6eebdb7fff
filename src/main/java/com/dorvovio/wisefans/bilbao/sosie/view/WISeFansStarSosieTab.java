package com.dorvovio.wisefans.bilbao.sosie.view;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The star screen: a plain screen with its title.
 */
public class WISeFansStarSosieTab extends PlainFragment {

	public WISeFansStarSosieTab() {
		super(HomeActivity.TYPE_STAR, R.string.menu_star);
	}
}
