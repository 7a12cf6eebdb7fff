/*
 * Shows the video list in the fragment's content container and builds a new list each time the
 * view is made or a push arrives. Wires the header's grid/list switch and the sort dialog to
 * MediaConfig, then calls setViewStyle or updateMediaList on the list. A pushed media id waits in
 * mediaId until a list is built and is cleared once used.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;
import com.dorvovio.wisefans.bilbao.media.view.MediaListView;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.sponsor.LogAction;
import com.dorvovio.wisefans.bilbao.util.WatermarkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The video tab: the video list of MediaListView, with the header's grid/list switch and the item
 * sort of the options menu. A pushed video id opens that video once the list is loaded.
 */
public class VideoFragment extends BaseFragment implements LogAction,
		View.OnClickListener {

	/**
	 * Kept across view recreations so the layout is inflated only once. A later onCreateView first
	 * detaches it from its old parent, since a view can have only one parent.
	 */
	private View mRootLayout;
	private RelativeLayout containerLayout;
	private MediaListView mediaView;
	private MediaConfig mediaConfig;
	private ImageView ivSwitch;
	/**
	 * The pending pushed media id; null or empty means the default item.
	 */
	private String mediaId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mediaConfig = MediaConfig.getInstance(getActivity().getApplicationContext());
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_VIDEO,
				getString(R.string.menu_video), 1);
		if (mRootLayout == null) {
			mRootLayout = inflater.inflate(R.layout.media_main_view, container, false);
			containerLayout = (RelativeLayout) mRootLayout.findViewById(R.id.content_container);
		} else if (mRootLayout.getParent() != null) {
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}
		// A new list each time: the photo tab may have changed the view type, the sort or the
		// cache.
		setVideoView();

		// The switch lives in the activity's header bar, not in this fragment's layout, so it is
		// looked up through the activity.
		LinearLayout llSwitch = (LinearLayout) getActivity().findViewById(R.id.media_control);
		ivSwitch = (ImageView) getActivity().findViewById(R.id.imv_switch_grid);
		llSwitch.setOnClickListener(this);
		updateHeaderButton(mediaConfig.getViewType());
		new WatermarkUtil().loadData();
		return mRootLayout;
	}

	/** A new video list, opening the pushed video if there is one. */
	private void setVideoView() {
		// Null or "" picks MediaListView.DEFAULT_ITEM_ID.
		String id = mediaId == null || mediaId.equals("") ? MediaListView.DEFAULT_ITEM_ID : mediaId;
		// Clearing the id makes the next rebuild, such as a return to the tab, show the default
		// item instead of the pushed video again.
		mediaId = "";
		mediaView = new MediaListView(getActivity(), id, this);
		// Removes the previous list so the container holds only the new one.
		containerLayout.removeAllViews();
		containerLayout.addView(mediaView);
	}

	public void prepareOpenPushNotification(HashMap<String, String> params) {
		// Only stores the id; the list built by the next onCreateView uses it.
		mediaId = params.get("push_media_id");
	}

	/** Opens the push at once if the view exists. Otherwise the id waits for onCreateView. */
	public void openPushNotification(HashMap<String, String> params) {
		mediaId = params.get("push_media_id");
		// containerLayout is null until the first onCreateView, so until then the id is left for
		// it.
		if (containerLayout != null) {
			setVideoView();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_clear).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.option_media_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_sort) {
			// The labels follow the order of MediaTable's sort types, 0 to 4, and the chosen
			// position is stored as the sort type.
			CharSequence[] strings = { getString(R.string.sort_by_date_des),
					getString(R.string.sort_by_date_asc),
					getString(R.string.name_text),
					getString(R.string.sort_by_view_count),
					getString(R.string.sort_by_like_count) };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.select_sort_type);
			builder.setSingleChoiceItems(strings, mediaConfig.getItemSortType(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mediaConfig.setItemSortType(which);
							mediaView.updateMediaList();
						}
					});
			builder.create().show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void action(String action) {
		// The action text is ignored; every call logs the same event with type video.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", "video");
		logEventFlurryAgent("Notification Opened", params);
	}

	private void updateHeaderButton(int viewType) {
		ivSwitch.setBackgroundResource(viewType == 0 ? R.drawable.ic_photo_grid
				: R.drawable.ic_photo_list);
	}

	@Override
	public void onClick(View v) {
		// Toggles the type: a stored 1 becomes 0, and 0 or any other value becomes 1. The icon and
		// the stored type change before the list is restyled.
		int viewType = mediaConfig.getViewType() == 1 ? 0 : 1;
		updateHeaderButton(viewType);
		mediaConfig.setViewType(viewType);
		mediaView.setViewStyle();
	}
}
