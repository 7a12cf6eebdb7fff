/*
 * Hosts the media section: a container that shows either the album list (AlbumView) or the items
 * of one album (MediaListView), with mode recording which one is shown. Picking an album or item
 * through the AlbumInterFace callback switches to the item view, and onBackPressed switches back
 * or leaves for the home screen. The options menu and the header switch change sort order, view
 * style and the image cache through MediaConfig, then re-apply the result to whichever view is
 * current. Push notifications supply album and media ids that openPush uses to open a chosen
 * album, either immediately or when the view is next created.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;
import com.dorvovio.wisefans.bilbao.media.view.AlbumView;
import com.dorvovio.wisefans.bilbao.media.view.MediaListView;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.sponsor.LogAction;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.dorvovio.wisefans.bilbao.util.WatermarkUtil;
import com.dorvovio.wisefans.bilbao.view.AnimMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MediaFragment extends BaseFragment implements LogAction,
		View.OnClickListener {

	/**
	 * mode holds one of these two values: categories means the AlbumView is in the container,
	 * items means a MediaListView is.
	 */
	private final int MODE_CATEGORIES = 1;
	private final int MODE_ITEMS = 2;

	private View mRootLayout;
	private RelativeLayout containerLayout;
	private RelativeLayout animContainer;
	private AlbumView albumView;
	private MediaListView mediaView;
	private int sortItemType;
	private int mode;

	private String mediaId;
	private String albumId;

	private static MediaFragment instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	private LinearLayout llSwitch;
	private ImageView ivSwitch;
	private ProgressDialog clearingProgress = null;

	/**
	 * Ids passed to showDialog, which builds a fresh AlertDialog through createDialog on each
	 * call.
	 */
	private final int CONFIRM_DELETE_DIALOG = 1;
	private final int SORT_TYPE_DIALOG_ALBUM = 2;
	private final int SORT_TYPE_DIALOG_ITEMS = 3;
	private final int VIEW_TYPE_DIALOG = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Logs an analytics event with type "media" each time the view is created, even when the
		// cached root layout is reused.
		final Map<String, String> STAR_ARTICLE_FLURRY_PARAMS = new HashMap<String, String>();
		STAR_ARTICLE_FLURRY_PARAMS.put("type", "media");
		logEventFlurryAgent("Notification Opened", STAR_ARTICLE_FLURRY_PARAMS);
		mediaConfig = MediaConfig.getInstance(getActivity()
				.getApplicationContext());
		// The root layout is inflated once and kept across view re-creation. The else branch
		// detaches it from its previous parent so it can be returned again, and reopens a pending
		// push album if one was stored.
		if (mRootLayout == null) {
			mRootLayout = (ViewGroup) inflater.inflate(
					R.layout.media_main_view, container, false);

			containerLayout = (RelativeLayout) mRootLayout
					.findViewById(R.id.content_container);
			animContainer = (RelativeLayout) mRootLayout
					.findViewById(R.id.anim_container);

			sortItemType = mediaConfig.getItemSortType();

			mInterface = new AlbumView.AlbumInterFace() {
				@Override
				public void viewMedia(String albumId, String albumName) {
					((HomeActivity) getActivity()).updateHeaderBar(
							HomeActivity.TYPE_PHOTO, albumName, 1);
					setMediaListView(albumId, "-1");
				}

				@Override
				public void viewMediaItem(String albumId, String mediaId,
						String albumName) {
					((HomeActivity) getActivity()).updateHeaderBar(
							HomeActivity.TYPE_PHOTO, albumName, 1);
					setMediaListView(albumId, mediaId);
				}
			};
			// A stored album id means prepareOpenPushNotification ran before the view existed, so
			// the pushed album opens instead of the plain album list.
			if (albumId == null || albumId.equals("")) {
				setCategoriesView();
			} else {
				openPush();
			}

			wmUtil = new WatermarkUtil();
		} else {
			if (albumView != null) {
				albumView.checkIsDirtyView();
			}
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
			if (albumId != null && !albumId.equals("")) {
				openPush();
			}
		}

		// The switch control and its icon belong to the activity layout, not to mRootLayout, so
		// they are looked up there on every onCreateView.
		llSwitch = (LinearLayout) getActivity().findViewById(R.id.media_control);
		ivSwitch = (ImageView) getActivity().findViewById(R.id.imv_switch_grid);	
		llSwitch.setOnClickListener(this);
		updateHeaderButton(mediaConfig.getViewType());
		wmUtil.loadData();
		return mRootLayout;
	}

	private AlbumView.AlbumInterFace mInterface;
	private WatermarkUtil wmUtil;

	/**
	 * Builds a new AlbumView aimed at the pushed album and media, which setCategoriesView then
	 * refreshes. Clearing both ids afterwards keeps the next onCreateView from opening the same
	 * push again.
	 */
	private void openPush() {
		// A missing media id becomes "-1", the same value viewMedia passes to open an album
		// without a specific item.
		if (mediaId == null || mediaId.equals("")) {
			mediaId = "-1";
		}
		mode = MODE_CATEGORIES;
		albumView = new AlbumView(getActivity(), mInterface, albumId, mediaId,
				this);
		containerLayout.removeAllViews();
		containerLayout.addView(albumView);
		setCategoriesView();

		mediaId = "";
		albumId = "";
	}

	/**
	 * Each choice dialog writes the picked index straight into MediaConfig, so the order of its
	 * strings defines the stored values. For items these are 0 date descending, 1 date ascending,
	 * 2 name, 3 view count and 4 like count; albums use only the first three.
	 */
	private AlertDialog createDialog(int id) {
		AlertDialog alertDialog = null;
		if (id == CONFIRM_DELETE_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.msg_confirm_clear_media_cache));
			builder.setTitle("");

			builder.setPositiveButton(getString(R.string.clear),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							clearCache();
						}
					});
			builder.setNegativeButton(getString(android.R.string.cancel), null);
			alertDialog = builder.create();
		} else if (id == SORT_TYPE_DIALOG_ALBUM) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			CharSequence[] strings = { getString(R.string.sort_by_date_des),
					getString(R.string.sort_by_date_asc),
					getString(R.string.name_text) };

			builder.setTitle(R.string.select_sort_type);

			builder.setSingleChoiceItems(strings,
					mediaConfig.getAlbumSortType(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mediaConfig.setAlbumSortType(which);
							albumView.updateCategoryList();
						}
					});

			alertDialog = builder.create();
		} else if (id == SORT_TYPE_DIALOG_ITEMS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			CharSequence[] strings = { getString(R.string.sort_by_date_des),
					getString(R.string.sort_by_date_asc),
					getString(R.string.name_text),
					getString(R.string.sort_by_view_count),
					getString(R.string.sort_by_like_count) };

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

			alertDialog = builder.create();
		} else if (id == VIEW_TYPE_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			CharSequence[] strings = { getString(R.string.grid_view),
					getString(R.string.list_view) };

			builder.setTitle(R.string.select_view_type);

			// View type 0 is grid and 1 is list, matching the icons chosen in updateHeaderButton.
			builder.setSingleChoiceItems(strings, mediaConfig.getViewType(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mediaConfig.setViewType(which);
							if (mode == MODE_CATEGORIES) {
								albumView.setViewStyle();
							} else {
								mediaView.setViewStyle();
							}
						}
					});

			alertDialog = builder.create();
		}

		return alertDialog;
	}

	/**
	 * Reuses and refreshes the existing AlbumView, so the album list keeps its instance when
	 * returning from an album.
	 */
	private void setCategoriesView() {
		mode = MODE_CATEGORIES;

		if (albumView == null) {
			albumView = new AlbumView(getActivity(), mInterface, this);
		} else {
			albumView.refresh();
		}

		containerLayout.removeAllViews();
		containerLayout.addView(albumView);
	}

	/**
	 * A new MediaListView is built for every album opened, and the previous one is removed from
	 * the container.
	 */
	private void setMediaListView(String albumID, String mediaID) {
		mode = MODE_ITEMS;		
		WFLog.getInstance().logD(albumID);
		mediaView = new MediaListView(getActivity(), albumID, mediaID, this);
		containerLayout.removeAllViews();
		containerLayout.addView(mediaView);
	}

	/**
	 * From an album's items, this returns to the album list and restores the photo header title;
	 * from the album list, it hands control to the home screen.
	 */
	public void onBackPressed() {
		if (mode == MODE_CATEGORIES) {			
			((HomeActivity) getActivity()).onItemMenuClickListener(
					HomeActivity.TYPE_HOME, false);
		} else {
			mode = MODE_CATEGORIES;
			((HomeActivity) getActivity()).updateHeaderBar(
					HomeActivity.TYPE_PHOTO, getString(R.string.menu_photo), 1);
			setCategoriesView();
		}
	}

	
	private Timer mTimer;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItemClear = menu.findItem(R.id.menu_clear);

		// Clearing the cache is offered only on the album list.
		if (mode == MODE_CATEGORIES) {
			menuItemClear.setVisible(true);
		} else {
			menuItemClear.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.option_media_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_clear:
			showDialog(CONFIRM_DELETE_DIALOG);
			break;

		case R.id.menu_sort:

			if (mode == MODE_CATEGORIES) {
				showDialog(SORT_TYPE_DIALOG_ALBUM);
			} else {
				showDialog(SORT_TYPE_DIALOG_ITEMS);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDialog(int dlgID) {
		AlertDialog dlg = createDialog(dlgID);
		dlg.show();
	}

	/**
	 * Counts the entries in the media folder to size the progress bar; an empty folder does
	 * nothing and shows no dialog. DeletingTask reports progress to the bar. On finish the albums
	 * are both updated and reloaded, while a cancel only updates them.
	 */
	private void clearCache() {
		String externalStoragePath = ImageUntils.getMediaLocationFolder();
		if (externalStoragePath != null) {
			File folder = new File(externalStoragePath);

			int total = folder.list().length;
			if (total != 0) {
				clearingProgress = new ProgressDialog(getActivity());
				clearingProgress.setMax(total);
				clearingProgress
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				clearingProgress.setMessage(getString(R.string.title_clearing));
				clearingProgress.show();

				DeletingTask.IUpdate updateListener = new DeletingTask.IUpdate() {
					@Override
					public void update(int progress) {
						clearingProgress.setProgress(progress);
					}

					@Override
					public void finish() {
						clearingProgress.dismiss();
						albumView.updateCategoryList();
						albumView.loadCategories();
					}

					@Override
					public void cancel() {
						clearingProgress.dismiss();
						albumView.updateCategoryList();
					}
				};

				DeletingTask task = new DeletingTask(
						ImageUntils.getMediaLocationFolder(), getActivity(),
						updateListener);				
				task.execute();
			}
		}
	}

	/**
	 * The static instance is set in onStart and cleared in onStop, so it is null while the
	 * fragment is not started.
	 */
	public static MediaFragment getInstance() {
		return instance;
	}

	private MediaConfig mediaConfig;

	/**
	 * Only stores the ids; onCreateView opens them later through openPush.
	 */
	public void prepareOpenPushNotification(HashMap<String, String> params) {
		albumId = params.get("push_album_id");
		mediaId = params.get("push_media_id");
	}

	/**
	 * Opens at once when the view hierarchy exists; otherwise the ids wait for onCreateView.
	 */
	public void openPushNotification(HashMap<String, String> params) {
		albumId = params.get("push_album_id");
		mediaId = params.get("push_media_id");
		if (containerLayout != null) {
			openPush();
		}
	}

	public void onStart() {
		super.onStart();
		instance = this;
	}

	@Override
	public void showToastMassage(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showToastMassage(String resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
	}

	private AnimMessage animMessage;
	/**
	 * animateCount belongs to this fragment instance, so the hint runs on at most three resumes of
	 * the same instance.
	 */
	private final int MAX_COUNT_ANIMATION = 3;
	private boolean resultFlag = false;
	private int animateCount = 0;

	@Override
	public void onResume() {
		super.onResume();

		// A hint still running from an earlier resume is stopped and removed before a new one may
		// start.
		if (animMessage != null && animMessage.isRunning) {
			resultFlag = false;
			animContainer.removeAllViews();
			animMessage.stopAnimate();
		}

		if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
			animMessage = new AnimMessage(getActivity());
			animMessage.setContentMessage(getString(R.string.hint_tip_for_media));
			animContainer.addView(animMessage);
			animMessage.start();
			animateCount++;
		}
		resultFlag = false;

		// The view type may have changed while the fragment was paused, so the current view's
		// style is compared with MediaConfig and re-applied only on a difference.
		if (mode == MODE_CATEGORIES) {
			if (albumView.getViewSTyle() != mediaConfig.getViewType()) {
				if (albumView != null)
					albumView.setViewStyle();
			}
		} else {
			if (mediaView.getViewSTyle() != mediaConfig.getViewType()) {
				if (mediaView != null)
					mediaView.setViewStyle();
			}
		}

		// sortItemType remembers the last item sort seen. In album mode the change is only
		// recorded, since a MediaListView is rebuilt whenever an album is opened.
		if (sortItemType != mediaConfig.getItemSortType()) {

			if (mode == MODE_ITEMS) {
				mediaView.updateMediaList();
			}

			sortItemType = mediaConfig.getItemSortType();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		instance = null;
	}

	@Override
	public void action(String action) {
		// The action string is ignored; the same analytics event as in onCreateView is logged.
		final Map<String, String> STAR_ARTICLE_FLURRY_PARAMS = new HashMap<String, String>();
		STAR_ARTICLE_FLURRY_PARAMS.put("type", "media");
		logEventFlurryAgent("Notification Opened", STAR_ARTICLE_FLURRY_PARAMS);
	}

	public void updateHeaderButton(int viewType) {
		if (viewType == 0) {			
			ivSwitch.setBackgroundResource(R.drawable.ic_photo_grid);
		} else {
			ivSwitch.setBackgroundResource(R.drawable.ic_photo_list);
		}		
	}

	@Override
	public void onClick(View v) {
		// Toggles the view type: a stored 1 (list) becomes 0 (grid) and any other value becomes 1.
		// The icon, the stored setting and the current view then follow the new value.
		int viewType = MediaConfig.getInstance(WISeFansApp.getContext()).getViewType() == 1 ? 0 : 1;
		updateHeaderButton(viewType);
		mediaConfig.setViewType(viewType);
		if (mode == MODE_CATEGORIES) {
			albumView.setViewStyle();
		} else {
			mediaView.setViewStyle();
		}
	}
}
