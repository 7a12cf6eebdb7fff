package com.dorvovio.wisefans.bilbao.club.widget;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvovio.wisefans.bilbao.club.AboutFragment;
import com.dorvovio.wisefans.bilbao.club.model.About;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the club's About items, one AboutFragment each.
 */
public class AdapterAboutFragment extends FragmentStatePagerAdapter {
	private final Handler mHandler;
	private List<About> mData = new ArrayList<About>();

	public AdapterAboutFragment(FragmentManager fm, Handler handler) {
		super(fm);
		mHandler = handler;
	}

	/** The items to page; null pages nothing. */
	public void setData(List<About> data) {
		mData = data == null ? new ArrayList<About>() : new ArrayList<About>(data);
	}

	@Override
	public Fragment getItem(int position) {
		AboutFragment fragment = new AboutFragment();
		fragment.setParent(mHandler);
		fragment.setData(mData.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is made anew on a change, so each shows its current item.
		return POSITION_NONE;
	}
}
