/*
 * The search screen sits in HomeActivity, and its type choices are a radio group placed in the
 * activity's header rather than in the fragment's own view. A search can start in three ways: the
 * keyboard's search key, the search button, or a change of type. Each of these calls search(),
 * which checks the words and the network and then starts a SearchTask with the words and the
 * current mType. The task's results replace what the adapter holds. Tapping a row copies that
 * item's fields as extras into SearchedFullViewActivity.
 */
package com.dorvovio.wisefans.bilbao.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.SearchedFullViewActivity;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Searches the words of the search field among the results of one type (Web, Image, News or
 * Video, chosen in the header's search options) and opens a tapped result in
 * SearchedFullViewActivity.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	private ViewGroup mRootView;
	private EditText mSearchField;
	private ProgressBar mLoading;
	private TextView mNoResult;
	private SearchAdapter mAdapter;
	/**
	 * This type goes with every search, and "Web" is used until an option is checked; a checked
	 * button's tag replaces it, so each option's tag must be a String.
	 */
	private String mType = "Web";

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_SEARCH,
				getString(R.string.menu_search), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();

		// The type options live in the header's search_option_layout, filled once.
		ViewGroup options = (ViewGroup) mActivity.findViewById(R.id.search_option_layout);
		// The group is looked up before inflating, so that calling onCreateView again reuses the
		// group already in the header instead of adding a second copy.
		RadioGroup typeGroup = (RadioGroup) options.findViewById(R.id.search_type_group);
		if (typeGroup == null) {
			typeGroup = (RadioGroup) inflater.inflate(R.layout.search_options, options, false);
			options.addView(typeGroup);
		}
		// The listener is set on every call, so it points at this fragment even when the group was
		// created earlier.
		typeGroup.setOnCheckedChangeListener(this);

		// The root view and its results are kept while the fragment is cached by HomeActivity.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);
			mSearchField = (EditText) mRootView.findViewById(R.id.edt_search);
			// The keyboard's search key runs the search and consumes the event; any other action
			// returns false so the field handles it as usual.
			mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						search();
						return true;
					}
					return false;
				}
			});
			mRootView.findViewById(R.id.btn_search).setOnClickListener(this);
			mLoading = (ProgressBar) mRootView.findViewById(R.id.search_loading);
			mNoResult = (TextView) mRootView.findViewById(R.id.txt_no_result);
			mAdapter = new SearchAdapter();
			ListView listView = (ListView) mRootView.findViewById(R.id.list_search_result);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(this);
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		// A kept root view was first detached from its old parent above; adding a view that still
		// has a parent throws IllegalStateException.
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		search();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A change of type searches again at once with the words already in the field; if the
		// field is blank, search() stops early.
		mType = (String) group.findViewById(checkedId).getTag();
		search();
	}

	/** Searches the field's words among the results of the chosen type; nothing when empty. */
	private void search() {
		// trim() makes text of only spaces count as empty, so no task starts for it.
		String words = mSearchField.getText().toString().trim();
		if (words.length() == 0) {
			return;
		}
		// With no connection, a toast is shown and no request is sent.
		if (!Utils.checkNetworkAvailable(mActivity)) {
			showToastMassage(R.string.msg_no_network);
			return;
		}
		// Each call starts a new task, even while another is running; each finished task clears
		// the list and fills it, so the last task to finish decides what is shown.
		new SearchTask().execute(words, mType);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchItem item = mAdapter.getItem(position);
		Intent intent = new Intent(mActivity, SearchedFullViewActivity.class);
		intent.putExtra("title", item.title);
		intent.putExtra("url", item.url);
		intent.putExtra("desc", item.desc);
		intent.putExtra("imageURL", item.imageURL);
		intent.putExtra("type", item.type);
		intent.putExtra("thumbWidth", item.thumbWidth);
		intent.putExtra("thumbHeight", item.thumbHeight);
		startActivity(intent);
	}

	class SearchTask extends AsyncTask<String, Void, Vector<SearchItem>> {

		@Override
		protected void onPreExecute() {
			// The spinner is shown and any earlier "no result" text is hidden before the request
			// runs.
			mLoading.setVisibility(View.VISIBLE);
			mNoResult.setVisibility(View.GONE);
		}

		@Override
		protected Vector<SearchItem> doInBackground(String... params) {
			// params[0] is the words and params[1] is the type, in the order search() passes them
			// to execute.
			return Transporter.getInstance().search(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Vector<SearchItem> result) {
			mLoading.setVisibility(View.GONE);
			// A null result is treated as a failed request: the no-network toast is shown, and the
			// earlier results stay in the list.
			if (result == null) {
				showToastMassage(R.string.msg_no_network);
				return;
			}
			// Results replace the list; an empty Vector clears it and shows the no-result text.
			mAdapter.clear();
			mAdapter.addAll(result);
			mNoResult.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** The results: a thumbnail when the result has an image, its title and description. */
	class SearchAdapter extends ArrayAdapter<SearchItem> {

		SearchAdapter() {
			// Resource 0 is passed because getView inflates its own row layout; the list starts
			// empty.
			super(mActivity, 0, new ArrayList<SearchItem>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Scrolled-off rows are reused, so a row layout is inflated only when none is handed
			// back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_result_item,
						parent, false);
			}
			SearchItem item = getItem(position);
			((TextView) convertView.findViewById(R.id.txt_search_title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.txt_search_desc)).setText(item.desc);
			ImageView thumb = (ImageView) convertView.findViewById(R.id.imv_search_thumb);
			// Visibility is set in both branches because a reused row may still carry another
			// result's thumbnail state.
			if (item.imageURL == null || item.imageURL.length() == 0) {
				thumb.setVisibility(View.GONE);
			} else {
				thumb.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.imageURL, thumb);
			}
			return convertView;
		}
	}
}
