/*
 * Shows the club history items as pages in a ViewPager with a circle indicator. buildLayout
 * inflates the layout, creates the AdapterAboutFragment and binds the indicator to the pager.
 * updateData takes the item list from the loading service. notifyDataSetChanged then pushes that
 * list into the adapter and updates the indicator. refresh shows the loading state and asks the
 * service for a server load with push notification switched off.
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

public class HistoryFragmentHolder extends AbstractFragmentHolder<About> {

	private AdapterAboutFragment mAdapter;
	
	@Override
	public void setType() {
		mType = HistoryFragmentHolder.class.getSimpleName();
	}

	@Override
	public void buildLayout(LayoutInflater inflater, ViewGroup container) {
		// Copies this holder's last-update time into the shared static field each time the layout
		// is built.
		WebServiceConfig.sHistoryLastUpdatedTime = mLastUpdatedTime;
		mRootLayout = (ViewGroup)inflater.inflate(R.layout.club_history_holder, container, false);
        mLayoutContent = (ViewGroup) mRootLayout.findViewById(R.id.layout_content);
        
        // The adapter uses the activity's fragment manager and receives mHandler, which is passed
        // to each page it creates.
        mAdapter = new AdapterAboutFragment(getActivity().getSupportFragmentManager(), mHandler);
        
		mPager = (ViewPager)mRootLayout.findViewById(R.id.club_histories_pager);
		mPager.setAdapter(mAdapter);
		
		mIndicator = (CirclePageIndicator)mRootLayout.findViewById(R.id.club_histories_indicator);
		mIndicator.setViewPager(mPager);
	}

	public void refresh() {
    	// Show loading
        showRefreshLoading();
        
        mLoadingService.setPushNotification(false);
        mLoadingService.loadFromServer();
	}

	@Override
	public void updateData() {
		// Replaces the whole list; the views change only once notifyDataSetChanged runs.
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
			// The indicator appears only for two or more pages; one item or a null list hides it.
			if (mData != null
					&& mData.size() > 1) {
				mIndicator.setVisibility(View.VISIBLE);
			} else {
				mIndicator.setVisibility(View.GONE);
			}
		}
	}
}
