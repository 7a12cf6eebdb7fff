/*
 * Shows the settings layout and turns row taps into activity launches: onCreateView inflates it,
 * keeps the host activity in mActivity and makes this fragment the click listener of both rows,
 * and onClick starts NotificationSettings or Help for the tapped row.
 */
package com.dorvovio.wisefans.bilbao.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.Help;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.NotificationSettings;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;

/**
 * The settings screen: rows that open the notification settings and the help document.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onStart() {
		// The host must be a HomeActivity, or the cast that follows throws a ClassCastException.
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_SETTING,
				getString(R.string.menu_setting), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onClick uses mActivity as the Intent's context, so it is set before the listeners that
		// can call it are attached.
		mActivity = getActivity();
		View root = inflater.inflate(R.layout.fragment_setting, container, false);
		root.findViewById(R.id.layout_setting_notification).setOnClickListener(this);
		root.findViewById(R.id.layout_setting_help).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_setting_notification:
			startActivity(new Intent(mActivity, NotificationSettings.class));
			break;
		case R.id.layout_setting_help:
			startActivity(new Intent(mActivity, Help.class));
			break;
		default:
			break;
		}
	}
}
