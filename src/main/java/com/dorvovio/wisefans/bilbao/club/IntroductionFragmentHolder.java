/*
 * Shows the club introduction items as pages in a ViewPager with a circle indicator. Its layout,
 * pager and indicator IDs and its shared last-update field differ from the history holder's, and
 * ClubFragment nests it. updateData copies the list out of the loading service, and
 * notifyDataSetChanged then hands that list to the adapter and indicator. refresh shows the
 * loading state and starts a server load with push notification turned off.
 */
package com.dorvovio.wisefans.bilbao.club;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.club.model.About;
import com.dorvovio.wisefans.bilbao.club.widget.AdapterAboutFragment;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.match.widget.AbstractFragmentHolder;
import com.dorvovio.wisefans.bilbao.widget.circlepageindicator.CirclePageIndicator;

public class IntroductionFragmentHolder extends AbstractFragmentHolder<About> {

	private AdapterAboutFragment mAdapter;
	
	@Override
	public void setType() {
		mType = IntroductionFragmentHolder.class.getSimpleName();
	}

	@Override
	public void buildLayout(LayoutInflater inflater, ViewGroup container) {
		// Records this holder's last-update time in the shared static field every time the layout
		// is built.
		WebServiceConfig.sIntroductionLastUpdatedTime = mLastUpdatedTime;
		mRootLayout = (ViewGroup)inflater.inflate(R.layout.club_introduction_holder, container, false);
        mLayoutContent = (ViewGroup) mRootLayout.findViewById(R.id.layout_content);
        
        // Pages are created by the activity's fragment manager rather than a child manager, and
        // each gets mHandler.
        mAdapter = new AdapterAboutFragment(getActivity().getSupportFragmentManager(), mHandler);
        
		mPager = (ViewPager)mRootLayout.findViewById(R.id.club_intro_pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (CirclePageIndicator)mRootLayout.findViewById(R.id.club_intro_indicator);
		mIndicator.setViewPager(mPager);
	}

	/**
	 * Called from ClubFragment when the activity's refresh button is pressed.
	 */
	public void refresh() {
    	// Show loading
        showRefreshLoading();
        
        mLoadingService.setPushNotification(false);
        mLoadingService.loadFromServer();
	}

	@Override
	public void updateData() {
		// Only stores the list; notifyDataSetChanged is what shows it.
		mData = mLoadingService.getData();
	}

	@Override
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.setData(mData);
			mAdapter.notifyDataSetChanged();
		}
		
		if (mIndicator != null) {
			mIndicator.notifyDataSetChanged();
			// For example, a single item or a null list hides the indicator, and two items show
			// it.
			if (mData != null
					&& mData.size() > 1) {
				mIndicator.setVisibility(View.VISIBLE);
			} else {
				mIndicator.setVisibility(View.GONE);
			}
		}
	}
}
