package com.dorvovio.wisefans.bilbao.match.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.widget.circlepageindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of a fragment that pages a list of items of one type (mType). Its layout is built once;
 * each time its view is made, its LoadingService loads the items from the server, and mHandler
 * then hands them to the subclass (updateData, notifyDataSetChanged) on the main thread.
 */
public abstract class AbstractFragmentHolder<T> extends BaseFragment {
	/** What mHandler is sent when the loading service has finished a load. */
	public static final int MSG_LOADED = 1;

	protected String mType;
	/** When the items were loaded last: the next load asks only for the items changed since. */
	protected long mLastUpdatedTime;
	protected ViewGroup mRootLayout;
	protected ViewGroup mLayoutContent;
	protected ViewPager mPager;
	protected CirclePageIndicator mIndicator;
	protected List<T> mData;
	protected LoadingService mLoadingService;

	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOADED && getActivity() != null) {
				updateData();
				notifyDataSetChanged();
				hideRefreshLoading();
			}
		}
	};

	/** Sets mType, the kind of items the holder shows. */
	public abstract void setType();

	/** Inflates mRootLayout and sets up its pager. */
	public abstract void buildLayout(LayoutInflater inflater, ViewGroup container);

	/** Takes the loading service's items into mData. */
	public abstract void updateData();

	/** Shows mData. */
	public abstract void notifyDataSetChanged();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootLayout == null) {
			setType();
			mLoadingService = new LoadingService();
			buildLayout(inflater, container);
		} else if (mRootLayout.getParent() != null) {
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}
		showRefreshLoading();
		mLoadingService.loadFromServer();
		return mRootLayout;
	}

	public void showRefreshLoading() {
		Utils.showLoadingControl(getActivity());
	}

	public void hideRefreshLoading() {
		Utils.hideLoadingControl(getActivity(), mType);
	}

	/** The items of mType changed since the given time (all of them for 0), from the server. */
	@SuppressWarnings("unchecked")
	protected List<T> loadItems(long since) throws IOException {
		return (List<T>) Transporter.getInstance().getClubData(WISeFansApp.getContext(), mType, since);
	}

	/**
	 * Keeps the holder's items: each load brings the items changed since the last one and puts them
	 * in place of their older copies (items that are equal) or after the others.
	 */
	public class LoadingService {
		private final List<T> mItems = new ArrayList<T>();
		private boolean mPushNotification;

		/** A load for a push notification asks for all the items again. */
		public void setPushNotification(boolean pushNotification) {
			mPushNotification = pushNotification;
		}

		public void loadFromServer() {
			final boolean all = mPushNotification || mItems.isEmpty();
			final long since = all ? 0 : mLastUpdatedTime;
			new AsyncTask<Void, Void, List<T>>() {
				private long mRequestTime;

				@Override
				protected List<T> doInBackground(Void... params) {
					mRequestTime = System.currentTimeMillis();
					try {
						return loadItems(since);
					} catch (IOException e) {
						return null;
					}
				}

				@Override
				protected void onPostExecute(List<T> items) {
					if (items != null) {
						if (all) {
							mItems.clear();
						}
						for (T item : items) {
							int index = mItems.indexOf(item);
							if (index >= 0) {
								mItems.set(index, item);
							} else {
								mItems.add(item);
							}
						}
						mLastUpdatedTime = mRequestTime;
					}
					mHandler.sendEmptyMessage(MSG_LOADED);
				}
			}.execute();
		}

		/** The items loaded so far. */
		public List<T> getData() {
			return mItems;
		}
	}
}
