package com.dorvovio.wisefans.bilbao.view.fanscheering;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The fans cheering screen of the user's own cheers: a plain screen with its title.
 */
public class JustMeFragment extends PlainFragment {

	public JustMeFragment() {
		super(HomeActivity.TYPE_FANSCHEERING_JUSTME, R.string.fanscheering_justme);
	}
}
