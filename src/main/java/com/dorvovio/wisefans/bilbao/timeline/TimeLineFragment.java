package com.dorvovio.wisefans.bilbao.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;

/**
 * The timeline screen: a plain screen with its title.
 */
public class TimeLineFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plain, container, false);
		((TextView) view.findViewById(R.id.txt_plain_title)).setText(R.string.menu_time_Line);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_TIME_LINE, getString(R.string.menu_time_Line), -1);
	}
}
