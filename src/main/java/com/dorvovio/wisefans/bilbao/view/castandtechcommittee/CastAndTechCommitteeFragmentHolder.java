/*
 * Builds a two-tab pager screen for cast members. onCreateView inflates the layout once, reads the
 * tab titles from a string array and binds a ViewPager, driven by the inner adapter, to a
 * TabPageIndicator. The adapter creates a CastFragment for the player category at position 0 and
 * for the technical category at position 1. On later calls the cached root view is detached from
 * its old parent and returned again. Every call also logs an analytics event whose "type"
 * parameter is EVENT_NAME.
 */
package com.dorvovio.wisefans.bilbao.view.castandtechcommittee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.view.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class CastAndTechCommitteeFragmentHolder extends BaseFragment {

	private ViewGroup mRootLayout;
	private ViewPager mViewPager;
	/**
	 * Static, so it is shared by every instance of this holder; onCreateView fills it before the
	 * adapter reads it for titles and page count.
	 */
	private static String[] tabNames;
	
	
	/**
	 * Send Analytics event: "Team"
	 */
	private final String EVENT_NAME = "Team";
	
	
	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, getString(R.string.menu_elenco), -1); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view and pager are built only on the first call; later calls reuse them, and
		// the cached root must leave its previous parent before it can be returned and attached
		// again.
		if (mRootLayout == null) {
			mActivity = (HomeActivity) getActivity();
			mRootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_tabs_no_swipe_pager, container, false);
			tabNames = mActivity.getResources().getStringArray(R.array.biographies_tab);
			// The adapter uses the activity's fragment manager, not a child manager of this
			// fragment.
			FragmentStatePagerAdapter adapter = new SFAAdapter(mActivity.getSupportFragmentManager());
			mViewPager = (ViewPager)mRootLayout.findViewById(R.id.bio_pager);
			mViewPager.setAdapter(adapter);
			final TabPageIndicator indicator = (TabPageIndicator)mRootLayout.findViewById(R.id.bio_indicator);
			indicator.setViewPager(mViewPager);
		} else {
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Notification Opened", articleParams);
		
		return mRootLayout;
	}
	
	class SFAAdapter extends FragmentStatePagerAdapter {
		
		public SFAAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Only positions 0 and 1 produce a fragment; any other position returns null, while
			// getCount is taken from the tab array length.
			switch (position) {
			case 0:
				fragment = CastFragment.newInstance(CastFragment.CATEGORY_PLAYER);
				break;
			case 1:
				fragment = CastFragment.newInstance(CastFragment.CATEGORY_TECHNICALS);
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabNames[position];
		}
		
		@Override
		public int getCount() {
			return tabNames.length;
		}	
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as gone when the data set
			// changes, so its pages are rebuilt.
			return POSITION_NONE;
		}
	}
}
