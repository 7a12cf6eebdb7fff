/*
 * Shows one category's news in a pull-to-refresh list, 20 items per page. Each load runs as a
 * LoadNewsData task that reads the page from the DBHelper news table and, when that page is empty,
 * fetches it through Transporter and writes it to the table once it arrives. Pulling down or
 * calling refresh deletes the category's stored rows and reloads from offset 0, which forces a
 * fetch; pulling up loads the page after the items already shown. Tapping a row opens
 * NewsDetailActivity with the News passed under "news_object_key".
 */
package com.dorvovio.wisefans.bilbao.view.news;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class NewsFragment extends BaseFragment {

	/**
	 * Page size for every DB read and fetch.
	 */
	private static final int DATA_LIMIT = 20;
	private NewsAdapter mNewsAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private RelativeLayout errorView;
	private List<News> listData;
	private ProgressBar progressBar;
	protected Button mBtnRefresh;
	protected Button mBtnSetting;
	private ProgressBar proRefresh;
	private Integer categoryId;
	private ViewGroup mRootView;
	
	/**
	 * The category id travels in the arguments under "id", so it survives the fragment being
	 * recreated.
	 */
	public static NewsFragment newInstance(int id) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(
				HomeActivity.TYPE_NEWS, getString(R.string.menu_news),
				-1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the category id is -1.
		this.categoryId = getArguments() != null ? getArguments().getInt(
				"id") : -1;
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// These views belong to the activity's layout, not the fragment's; the settings button
		// stays hidden while news is shown.
		mBtnRefresh = (Button) getActivity().findViewById(
				R.id.btn_lively_refresh);
		mBtnSetting = (Button) getActivity().findViewById(
				R.id.btn_lively_setting);
		mBtnSetting.setVisibility(View.GONE);
		proRefresh = (ProgressBar) getActivity().findViewById(
				R.id.pro_lively_refresh);

		// The root view is built once and kept; on later calls it is detached from its old parent
		// before being returned, since a view can have only one parent, and no new load starts.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_news,
					container, false);
			progressBar = (ProgressBar) mRootView
					.findViewById(R.id.news_loading);
			progressBar.setVisibility(View.VISIBLE);
			errorView = (RelativeLayout) mRootView
					.findViewById(R.id.layout_error_featured);
			errorView.setVisibility(View.GONE);
			mPullToRefreshListView = (PullToRefreshListView) mRootView
					.findViewById(R.id.listview_news);
			mPullToRefreshListView
					.setOnItemClickListener(onNewsListViewClickListener);
			mPullToRefreshListView.setMode(Mode.BOTH);
			mPullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							// Clearing the stored rows first makes the DB read come back empty, so
							// the task fetches fresh data and saves it.
							DBHelper.getInstance().getNewsTable()
									.deleteNewsByCategory(categoryId);
							new LoadNewsData(0).execute();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (errorView != null)
								errorView.setVisibility(View.GONE);
							// The next page starts at the count already loaded: with 40 items
							// shown, offset 40 asks for items 40 to 59.
							if (listData != null && listData.size() > 0)
								new LoadNewsData(listData.size()).execute();
							else
								new LoadNewsData(0).execute();

						}
					});
			new LoadNewsData(0).execute();
		}

		else {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}

		return mRootView;
	}

	AdapterView.OnItemClickListener onNewsListViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			News newsObj = (News) adapter.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("news_object_key", newsObj);
			Intent nextScreen = new Intent(mActivity, NewsDetailActivity.class);
			nextScreen.putExtras(bundle);
			mActivity.startActivity(nextScreen);
		}

	};

	public void refresh() {
		DBHelper.getInstance().getNewsTable().deleteNewsByCategory(categoryId);
		new LoadNewsData(0).execute();
	}

	/**
	 * The first call creates and attaches the adapter; later calls hand it the same list so it
	 * redraws.
	 */
	private void setAdapter() {
		if (mActivity != null) {
			if (mNewsAdapter == null) {
				mNewsAdapter = new NewsAdapter(mActivity, listData);
				mPullToRefreshListView.setAdapter(mNewsAdapter);
			} else
				mNewsAdapter.notifyListObjectChanged(listData);
		}

	}

	/**
	 * Swaps the activity's refresh button for its spinner; if either view was not found nothing
	 * changes.
	 */
	public void showRefreshLoading() {
		if (proRefresh != null && mBtnRefresh != null) {
			proRefresh.setVisibility(View.VISIBLE);
			mBtnRefresh.setVisibility(View.GONE);
		}
	}

	public 	void hideRefreshLoading() {
		if (proRefresh != null && mBtnRefresh != null) {
			proRefresh.setVisibility(View.GONE);
			mBtnRefresh.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads one page at the given offset; insert records that the page came from Transporter
	 * rather than the DB.
	 */
	class LoadNewsData extends AsyncTask<Void, Void, List<News>> {

		private int offset = 0;
		private boolean insert = false;

		public LoadNewsData(int offset) {
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			List<News> result = new ArrayList<News>();
			DBHelper dbHelper = DBHelper.getInstance();
			result = dbHelper.getNewsTable().getNewsByCategory(categoryId,
					DATA_LIMIT, offset);
			// A null or empty DB page triggers a fetch with the same category, limit and offset.
			if (result == null || result.size() == 0) {
				insert = true;
				result = Transporter.getInstance()
						.getNewsData(mActivity, categoryId, DATA_LIMIT, offset);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			// Skipped when the list view was never created.
			if (mPullToRefreshListView != null) {
				progressBar.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				if (result != null && result.size() > 0) {
					errorView.setVisibility(View.GONE);
					if (listData == null) {
						listData = new ArrayList<News>();
					}

					// a load from the first item replaces the current list
					if (offset == 0) {
						listData.clear();
					}

					listData.addAll(result);

					// Only fetched pages are written back, so pages read from the DB are not
					// stored twice.
					if (insert) {
						DBHelper dbHelper = DBHelper.getInstance();
						dbHelper.getNewsTable().addNewsList(result);
					}

					setAdapter();
				} else {
					// The error view appears only when nothing is shown; a failed next-page load
					// keeps the existing rows.
					if (listData == null || listData.size() == 0) {
						errorView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (getActivity() != null) {
				if (!Utils.checkNetworkAvailable(getActivity())) {
					Toast.makeText(
							getActivity(),
							getActivity()
									.getString(R.string.msg_no_network), Toast.LENGTH_SHORT)
							.show();
				}
				// The spinner stays up for 1000 ms after the task ends before the refresh button
				// returns.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						hideRefreshLoading();
					}
				}, 1000);
			}
		}
	}

}
