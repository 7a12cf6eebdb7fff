/*
 * Shows one cast category, players or technical staff, in a cover-flow carousel and opens a detail
 * screen for the centred item. onCreateView starts CastLoadFromDatabaseTask, which reads cached
 * rows for the category and falls back to a bundled JSON asset for the current language. When it
 * finishes, the UI is filled, and if a network is available CastLoadFromServerTask fetches fresh
 * data, replaces the cached rows and updates the UI again. If nothing can be shown, an error view
 * offers a tap that reruns the server task. A popup menu on the activity's "more" button switches
 * the category and restarts the load chain.
 */
package com.dorvovio.wisefans.bilbao.view.castandtechcommittee;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.CastDetailActivity;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.Cast;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.view.carousel.CoverFlow;
import com.dorvovio.wisefans.bilbao.view.carousel.CoverFlowAdapterEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastFragment extends BaseFragment {

	/**
	 * Category values are passed in the arguments bundle under "category" and used to filter both
	 * the database query and the server request.
	 */
	public static final String CATEGORY_PLAYER = "player";
	public static final String CATEGORY_TECHNICALS = "technical";
	
	public static final int MODE_LOCAL = 0;
	public static final int MODE_SERVER = 1;

	private Activity mActivity;
	/**
	 * The adapter is built over this same list, and updateUI clears and refills it in place before
	 * calling setData with it.
	 */
	private List<Cast> mData = new ArrayList<Cast>();
	private CoverFlowAdapterEx mAdapter;
	private CoverFlow mCoverFlow;
	private TextView mTxtSelectedItemFull;
	private RelativeLayout rlMore;
	private PopupMenu popupMenu;
	/**
	 * Set from the arguments in onCreate, changed by the popup menu, and read by both background
	 * tasks when they run.
	 */
	private String category;

	/** Error types for showErrorView
	 * 0 means Network Error
	 * 1 means No Data
	 */
	private final int ERROR_NO_NETWORK = 0;
	private final int ERROR_NO_DATA = 1;
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		String title;
		// Any category other than technical, including null, gets the player title.
		if (CATEGORY_TECHNICALS.equals(category)) {
			title = getString(R.string.tab_tech_committee_coaches_header);
		} else {
			title = getString(R.string.player_tab_label);
		}
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, title, -1);
	}

	/**
	 * @param category cast category to show
	 * @return a new fragment for the given category
	 */
	public static CastFragment newInstance(String category) {
		CastFragment fragment = new CastFragment();
		Bundle args = new Bundle();
		args.putString("category", category);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the category stays null, so the header shows the player title and the
		// tasks query with a null category.
		category = getArguments()!=null?getArguments().getString("category"):null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_cast, container, false);
		// This button belongs to the activity layout, not this fragment's view. In a pager only the
		// page shown takes it, here or in setUserVisibleHint, so its menu is the one that opens.
		rlMore = (RelativeLayout) mActivity.findViewById(R.id.btn_menu_more);
		mTxtSelectedItemFull = (TextView) view.findViewById(R.id.txt_selected_item_full);

		mCoverFlow = (CoverFlow) view.findViewById(R.id.myCoverFlow);
		// Selecting 0 here is only a starting point; updateUI moves the selection to the middle
		// once data arrives.
		mCoverFlow.setSelection(0);
		mCoverFlow.setReflectionEnabled(false);

		// Set Listener for CoverFlow
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// With no data there is no name to show, so the label is cleared instead of
				// indexing the empty list.
				if(mData.size()==0) {
					mTxtSelectedItemFull.setText("");
				} else {
					mTxtSelectedItemFull.setText(mData.get(position).castName);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Create Poupup Menu
		popupMenu = new PopupMenu(mActivity, rlMore);
		popupMenu.inflate(R.menu.team_poupup_menu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String title;
				switch (item.getItemId()) {
				case R.id.coaches:
					// The "coaches" item switches to the technical category with a fixed header;
					// any other item switches to players and uses the item's own title as the
					// header.
					category = CATEGORY_TECHNICALS;
					title = getString(R.string.tab_tech_committee_coaches_header);
					break;
				default:
					category = CATEGORY_PLAYER;
					title = item.getTitle().toString();
					break;
				}
				((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_CAST_AND_TECHCOMMITTEE, title, -1);
				// Reloading starts with the database task, which then chains to the server task
				// when a network is available.
				new CastLoadFromDatabaseTask().execute();
				return true;
			}

		});

		// Set Listener's popup menu
		if (getUserVisibleHint()) {
			rlMore.setOnClickListener(mMoreClickListener);
		}

		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				if(mData.size()==0) return;

				// Only a click on the item already selected opens the detail activity; clicks on
				// other items do nothing in this listener.
				if (position == mCoverFlow.getSelectedItemPosition()) {
					Bundle bundle = new Bundle();
					bundle.putString("detail_url_key", mData.get(position).castHtmlUrl);
					bundle.putString("title_key", mData.get(position).castName);
					bundle.putString("web_url_key", mData.get(position).castWebUrl);
					bundle.putInt("detail_id_key", mData.get(position).castId);
					Intent intent = new Intent(mActivity, CastDetailActivity.class);
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
				}
			}
		});

		// The adapter survives view recreation, keeping its link to mData, and is only attached to
		// the new CoverFlow.
		if (mAdapter == null) {
			mAdapter = new CoverFlowAdapterEx(mActivity, mData);
		}
		mCoverFlow.setAdapter(mAdapter);

		if (mData == null) {
			mData = new ArrayList<Cast>();
		}

		new CastLoadFromDatabaseTask().execute();
		return view;
	}

	private final View.OnClickListener mMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupMenu.show();
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// rlMore is null until onCreateView has run, since the visibility hint can arrive before
		// the view exists.
		if (isVisibleToUser && rlMore != null) {
			rlMore.setOnClickListener(mMoreClickListener);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mAdapter!=null)
			mAdapter.onConfigurationChanged(mActivity);
	}

	public CastFragment newInstance() {
		CastFragment fragment = new CastFragment();
		return fragment;
	}

	/**
	 * Reset lại list data và đẩy rank cho CoverFlow tự update lại
	 */
	private void updateUI(List<Cast> data) {

		// Creates the adapter if onCreateView has not already done so.
		if (mAdapter == null) {
			mAdapter = new CoverFlowAdapterEx(mActivity, mData);
		}

		if (mData == null) {
			mData = new ArrayList<Cast>();
		} else {
			mData.clear();
		}

		if (data != null && data.size() > 0) {
			mData.addAll(data);
		}

		mAdapter.setData(mData);
		mAdapter.notifyDataSetChanged();

		//set item center when loading done
		mCoverFlow.setSelection(mData.size() / 2);
		updateNameAndPosition(mData.size() / 2);
	}

	private void updateNameAndPosition(int position) {
		if (mData != null && mData.size() > 0) {
			mTxtSelectedItemFull.setText(mData.get(position).castName);
		} else {
			mTxtSelectedItemFull.setText("");
		}
	}

	/**
	 * The error view lives in the activity layout; each call attaches a fresh tap listener that
	 * shows the loading text and starts a server load. Any exception here is swallowed, so a
	 * missing or differently typed view leaves the screen unchanged.
	 */
	private void showErrorView(int type) {
		try {
			LinearLayout errorView = (LinearLayout) mActivity.findViewById(R.id.layout_error);
			if (errorView != null) {
				errorView.setVisibility(View.VISIBLE);
				final TextView errorText = (TextView) errorView.findViewById(R.id.txt_error);
				errorText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						errorText.setText(mActivity.getString(R.string.msg_loading));
						new CastLoadFromServerTask().execute();
					}
				});

				// Any type other than ERROR_NO_NETWORK shows the no-data message.
				if (type == ERROR_NO_NETWORK) {
					errorText.setText(mActivity.getString(R.string.no_network_tap_to_refresh));
				} else {
					errorText.setText(mActivity.getString(R.string.no_data_tap_to_refresh));
				}
			}
		} catch (Exception e) {
		}
	}

	private void hideErrorView() {
		try {
			LinearLayout errorView = (LinearLayout) mActivity.findViewById(R.id.layout_error);
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	private void showRefreshLoading() {
		Utils.showLoadingControl(mActivity);
	}

	private void hideRefreshLoading() {
		// The simple class name is passed as the tag when hiding the shared loading control.
		Utils.hideLoadingControl(mActivity,CastFragment.class.getSimpleName());
	}

	class CastLoadFromDatabaseTask extends AsyncTask<Integer, Integer, List<Cast>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();
			hideErrorView();
		}

		@Override
		protected List<Cast> doInBackground(Integer... params) {
			// Starts empty so an exception before the query still returns a list; if the query
			// returns null and reading the asset then throws, null is returned, which updateUI
			// treats as empty.
			List<Cast> objs = new ArrayList<Cast>();
			try {
				DBHelper dbHelper = DBHelper.getInstance();
				objs = dbHelper.getCastTable().getAllCast(category);
				if (objs==null || objs.size()==0) {
					// Fall back to the bundled JSON for the current language
					String lang = Utils.getLanguageforRequest();
					// The asset path depends on the request language, so each language has its own
					// fallback file under "bio/".
					String url = "bio/" + lang + "/bio_data.json";
					InputStream is = mActivity.getAssets().open(url);
					// The whole asset is read into one buffer sized by available() and decoded
					// with the platform default charset.
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String jsonCategory = new String(buffer);
					objs = Transporter.getInstance().parseCastJson(mActivity, jsonCategory, 0L, category);
					if (objs != null) {
						// Sorting uses the natural ordering of Cast.
						Collections.sort(objs);
					}
				}
			} catch (Exception e) {
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Cast> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			updateUI(result);
			// Refresh from server when network is available
			if (Utils.checkNetworkAvailable(mActivity)) {
				new CastLoadFromServerTask().execute();
			} 
		}
	}

	class CastLoadFromServerTask extends AsyncTask<Integer, Integer, List<Cast>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();
			hideErrorView();
		}

		@Override
		protected List<Cast> doInBackground(Integer... params) {
			List<Cast> objs = new ArrayList<Cast>();
			// The cast-data-return flag is set to false on both paths before any fetch.
			if (!NetworkUtil.isConnected(mActivity)) {
				WebServiceConfig.setCastDataReturn(mActivity,false);
			} else {
				try {
					WebServiceConfig.setCastDataReturn(mActivity,false);
					objs = Transporter.getInstance().getCastData(mActivity, category);
					// Only a non-empty server result replaces the cache: the category's rows are
					// deleted and the new list inserted, so an empty or failed fetch keeps the old
					// cached rows.
					if (objs.size() > 0) {
						DBHelper dbHelper = DBHelper.getInstance();
						// Delete cached cast of this category from SQLite DB
						dbHelper.getCastTable().deleteByCategory(category);
						// Insert List Staff to SQLite DB
						dbHelper.getCastTable().addCastList(objs);
						Collections.sort(objs);
					}
				} catch (Exception e) {
				}
			}
			return objs;
		}

		@Override
		protected void onPostExecute(List<Cast> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			hideErrorView();

			// A non-empty result replaces what is shown; an empty result leaves the current data
			// alone, and an error appears only when nothing is shown: "no data" if connected,
			// otherwise "no network".
			if (result != null && result.size() > 0) {
				updateUI(result);
			} else {
				if (mData == null || mData.size() == 0) {
					if (NetworkUtil.isConnected(mActivity)) {
						mAdapter.notifyDataSetChanged();
						mTxtSelectedItemFull.setText("");
						showErrorView(ERROR_NO_DATA);
					} else {
						showErrorView(ERROR_NO_NETWORK);
					}
				}
			}
		}
	}
}
