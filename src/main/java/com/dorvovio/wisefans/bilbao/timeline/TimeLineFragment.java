package com.dorvovio.wisefans.bilbao.timeline;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.view.PlainFragment;

/**
 * The timeline screen: a plain screen with its title.
 */
public class TimeLineFragment extends PlainFragment {

	public TimeLineFragment() {
		super(HomeActivity.TYPE_TIME_LINE, R.string.menu_time_Line);
	}
}
