package com.dorvovio.wisefans.bilbao.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;

/**
 * A screen of HomeActivity that shows only its title; its type is one of HomeActivity's TYPE_*.
 */
public abstract class PlainFragment extends BaseFragment {
	private final int mType;
	private final int mTitle;

	protected PlainFragment(int type, int title) {
		mType = type;
		mTitle = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plain, container, false);
		((TextView) view.findViewById(R.id.txt_plain_title)).setText(mTitle);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(mType, getString(mTitle), -1);
	}
}
