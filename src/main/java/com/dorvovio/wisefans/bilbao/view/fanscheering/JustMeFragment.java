package com.dorvovio.wisefans.bilbao.view.fanscheering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;

/**
 * The fans cheering screen of the user's own cheers: a plain screen with its title.
 */
public class JustMeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plain, container, false);
		((TextView) view.findViewById(R.id.txt_plain_title)).setText(R.string.fanscheering_justme);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_FANSCHEERING_JUSTME, getString(R.string.fanscheering_justme), -1);
	}
}
