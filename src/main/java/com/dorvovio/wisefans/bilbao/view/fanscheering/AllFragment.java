package com.dorvovio.wisefans.bilbao.view.fanscheering;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The fans cheering screen of all fans' cheers: a plain screen with its title.
 */
public class AllFragment extends PlainFragment {

	public AllFragment() {
		super(HomeActivity.TYPE_FANSCHEERING_ALL, R.string.fanscheering_all);
	}
}
