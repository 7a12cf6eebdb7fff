/*
 * A RelativeLayout that shows media items in a pull-to-refresh grid, either the video list (first
 * constructor) or one album's items (second constructor). Each constructor inflates the layout and
 * builds a callback for a background load task. It then sets up the grid and adapter and starts
 * loading. The tasks fill the shared mListMediaItems list and report back through the callback.
 * The callback redraws the adapter, closes the progress dialog and can open ImageViewerActivity on
 * a requested item. The updating flag keeps pull-to-refresh from starting a second network update
 * while one runs. setViewStyle switches between the grid adapter and a single-column list adapter.
 */
package com.dorvovio.wisefans.bilbao.media.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.ImageViewerActivity;
import com.dorvovio.wisefans.bilbao.media.LoadMediaListTask;
import com.dorvovio.wisefans.bilbao.media.LoadVideoListTask;
import com.dorvovio.wisefans.bilbao.media.MediaItem;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.db.MediaTable;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;
import com.dorvovio.wisefans.bilbao.media.wkbitmap.ImageCache;
import com.dorvovio.wisefans.bilbao.sponsor.LogAction;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;
import com.dorvovio.wisefans.bilbao.util.ScreenUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;

public class MediaListView extends RelativeLayout {
	/**
	 * Sentinel for "no item": when ItemToOpenID equals it, no viewer is opened after loading.
	 */
	public static final String DEFAULT_ITEM_ID = "-1";
	/**
	 * Passed to LoadMediaListTask and put into viewer intents as "album_id"; stays "-1" when the
	 * video constructor is used.
	 */
	private String albumID = "-1";
	private Context mContext;
	private PullToRefreshGridView pullToRefreshGridMedia;
	private GridView gridViewMedia;
	/**
	 * Stays null until setViewStyle assigns a grid or list adapter; each setViewStyle call
	 * replaces it.
	 */
	private BaseAdapter mMediaAdapter;
	/**
	 * The same list object is handed to every load task, which fills it, and both adapters read
	 * it, so it is cleared and refilled rather than replaced.
	 */
	private ArrayList<MediaItem> mListMediaItems;
	/**
	 * Set true while the finish callback runs; item clicks are ignored while it is true.
	 */
	private boolean refreshing = false;
	private ImageView ivIconClose;
	private boolean fistTime = true;
	/**
	 * Id of an item to open in the viewer once loading finishes; reset to DEFAULT_ITEM_ID after
	 * launch so a later finish does not open it again.
	 */
	private String ItemToOpenID = "-1";
	private ScreenUtil mScreenUtil;
	private int viewType;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * True only after the video constructor; update() and updateMediaList use it to choose the
	 * video source or the album source.
	 */
	private boolean modeVideo = false;
	private LoadMediaListTask mUpdateMediaTask;
	private LoadVideoListTask mUpdateVideoTask;
	/**
	 * Set true only by update() before a mode-1 task starts, and cleared by finish or cancel.
	 */
	private boolean updating;
	private ProgressDialog loadingProgress = null;

	/**
	 * Builds the video list; mediaID, unless it is DEFAULT_ITEM_ID, names an item to open in the
	 * viewer after loading.
	 */
	public MediaListView(FragmentActivity context, String mediaID,
			LogAction logAction) {
		super(context);
		this.viewType = MediaConfig.getInstance(context).getViewType();
		// Thumbnails are cached on disc but not in memory, and show one placeholder drawable while
		// loading, on failure and for an empty URI. RGB_565 uses 2 bytes per pixel instead of the
		// 4 of ARGB_8888.
		this.mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.photo_square_huge)
				.showImageOnLoading(R.drawable.photo_square_huge)
				.showImageOnFail(R.drawable.photo_square_huge)

				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mImageLoader = ImageLoader.getInstance();
		modeVideo = true;
		mScreenUtil = new ScreenUtil(context);
		updating = false;
		mContext = context;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				ImageUntils.getMediaLocationFolder());
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory
		ItemToOpenID = mediaID;
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ScreenUtil resolves the layout from an array resource, so the inflated layout can differ
		// by screen.
		View v = inflater.inflate(
				mScreenUtil.getResourceID(R.array.media_tab_item_list), null);
		addView(v);

		// Must be assigned before loadMediaList or update runs below, because those pass it to the
		// task.
		mVideoInterface = new LoadVideoListTask.VideoItemUpdate() {

			@Override
			public void update() {
				mMediaAdapter.notifyDataSetChanged();
				pullToRefreshGridMedia.onRefreshComplete();
			}

			@Override
			public void finish(boolean needRefresh, boolean isConnectionError) {

				pullToRefreshGridMedia.onRefreshComplete();
				updating = false;
				refreshing = true;
				// A connection error gets a toast here, so the empty-and-offline branch below
				// skips its own toast in that case, and the message appears only once.
				if (isConnectionError)
					showToastMessage(R.string.msg_no_network);

				// neu khong co ket noi, khong co file db
				if (mListMediaItems.size() == 0
						&& !NetworkUtil.isConnected(mContext)) {
					closeProgressDialog();
					if (!isConnectionError)
						showToastMessage(R.string.msg_no_network);
					refreshing = false;
				} else {
					if (fistTime) {
						fistTime = false;
					}
					// Looks up the requested id in the loaded list; for example, with ids
					// ["a","b","c"] and ItemToOpenID "c", ItemPos is 2 and the viewer opens at
					// index 2. The video list has no album, so "album_id" is sent as
					// DEFAULT_ITEM_ID.
					if (!ItemToOpenID.equals(DEFAULT_ITEM_ID)) {

						Intent in = new Intent(mContext,
								ImageViewerActivity.class);
						int ItemPos = getMediaPositionByID(ItemToOpenID);
						if (ItemPos != -1) {
							in.putExtra("album_id", DEFAULT_ITEM_ID);
							in.putExtra("media_item_selected", ItemPos);
							in.putExtra("media_item_id",
									ItemToOpenID);
							ItemToOpenID = DEFAULT_ITEM_ID;
							mContext.startActivity(in);
						} else {
							showToastMessage(R.string.update_media_failed);
						}
						// The adapter is redrawn only when the task reports that the data changed.
						if (needRefresh)
							mMediaAdapter.notifyDataSetChanged();
						refreshing = false;
						closeProgressDialog();
					} else {
						if (needRefresh)
							mMediaAdapter.notifyDataSetChanged();
						refreshing = false;
						closeProgressDialog();
					}

				}
			}

			// Unlike finish, cancel shows no toast and leaves refreshing untouched.
			@Override
			public void cancel() {
				pullToRefreshGridMedia.onRefreshComplete();
				updating = false;
				closeProgressDialog();

			}
		};

		// initGridView must run first: it sets gridViewMedia and creates mListMediaItems, which
		// setViewStyle and the load tasks use.
		initGridView(context);
		setViewStyle();
		// If the requested item is already in the local table, the list loads from there (mode 0).
		// Otherwise a network update (mode 1) fetches it, and that path shows no progress dialog.
		if (!mediaID.equals(DEFAULT_ITEM_ID)) {
			if (DBManager.getInstance(context.getApplicationContext())
					.getMediaTable().checkRowExisted(mediaID))
				loadMediaList();
			else
				update();
		} else
			loadMediaList();

	}

	/**
	 * Each constructor assigns only one of these callbacks, so the other stays null for the life
	 * of the view.
	 */
	private LoadVideoListTask.VideoItemUpdate mVideoInterface;
	private LoadMediaListTask.IMediaItemUpdate mMediaInterface;

	/**
	 * Builds an album list; modeVideo keeps its false default, so refreshes go through
	 * LoadMediaListTask with this albumID.
	 */
	public MediaListView(FragmentActivity context, String albumID,
			String mediaID, LogAction logAction) {
		super(context);
		mScreenUtil = new ScreenUtil(context);
		updating = false;
		mContext = context;
		this.viewType = MediaConfig.getInstance(mContext).getViewType();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				ImageUntils.getMediaLocationFolder());
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory
		this.mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.photo_square_huge)
				.showImageOnLoading(R.drawable.photo_square_huge)
				.showImageOnFail(R.drawable.photo_square_huge)

				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.mImageLoader = ImageLoader.getInstance();
		this.albumID = albumID;
		ItemToOpenID = mediaID;
		this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(
				mScreenUtil.getResourceID(R.array.media_tab_item_list), null);

		addView(v);

		mMediaInterface = new LoadMediaListTask.IMediaItemUpdate() {

			@Override
			public void update() {
				mMediaAdapter.notifyDataSetChanged();
				pullToRefreshGridMedia.onRefreshComplete();
			}

			@Override
			public void finish(boolean needRefresh, boolean isConnectionError) {

				pullToRefreshGridMedia.onRefreshComplete();
				updating = false;
				refreshing = true;
				if (isConnectionError)
					showToastMessage(R.string.msg_no_network);

				// neu khong co ket noi, khong co file db
				if (mListMediaItems.size() == 0
						&& !NetworkUtil.isConnected(mContext)) {
					closeProgressDialog();
					if (!isConnectionError)
						showToastMessage(R.string.msg_no_network);
					refreshing = false;
				} else {
					if (fistTime) {
						fistTime = false;
					}
					if (!ItemToOpenID.equals(DEFAULT_ITEM_ID)) {

						Intent in = new Intent(mContext,
								ImageViewerActivity.class);
						int ItemPos = getMediaPositionByID(ItemToOpenID);
						if (ItemPos != -1) {
							// Unlike the video callback, the viewer receives the real album id
							// here.
							in.putExtra("album_id", albumID);
							in.putExtra("media_item_selected", ItemPos);
							in.putExtra("media_item_id",
									ItemToOpenID);
							ItemToOpenID = DEFAULT_ITEM_ID;
							mContext.startActivity(in);
						} else {
							showToastMessage(R.string.update_media_failed);
						}
						if (needRefresh)
							mMediaAdapter.notifyDataSetChanged();
						refreshing = false;
						closeProgressDialog();
					} else {
						if (needRefresh)
							mMediaAdapter.notifyDataSetChanged();
						refreshing = false;
						closeProgressDialog();
					}

				}
			}

			@Override
			public void cancel() {
				pullToRefreshGridMedia.onRefreshComplete();
				updating = false;
				closeProgressDialog();

			}
		};

		initGridView(context);
		setViewStyle();

		loadMediaList(albumID);
	}

	/**
	 * The TextView becomes the empty view that the pull-to-refresh grid shows while the adapter
	 * has no items. The adapter is attached later by setViewStyle.
	 */
	private void initGridView(final FragmentActivity activity) {

		pullToRefreshGridMedia = (PullToRefreshGridView) findViewById(R.id.list_media_items);
		TextView tv = new TextView(activity);
		tv.setPadding(0, 10, 0, 0);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(activity.getString(R.string.no_item));
		tv.setTextColor(activity.getResources().getColor(R.color.black));
		pullToRefreshGridMedia.setEmptyView(tv);
		gridViewMedia = pullToRefreshGridMedia.getRefreshableView();
		mListMediaItems = new ArrayList<MediaItem>();

		gridViewMedia.setAdapter(mMediaAdapter);

		pullToRefreshGridMedia
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// A pull gesture starts update(), which ends the refresh animation at once
						// if offline.
						update();
					}
				});

		pullToRefreshGridMedia
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// position indexes mListMediaItems directly, so the grid must show the
						// list in the same order as the list.
						if (!refreshing) {
							Intent in = new Intent(mContext,
									ImageViewerActivity.class);
							in.putExtra("album_id", albumID);
							in.putExtra("media_item_selected", position);
							in.putExtra("media_item_id",
									mListMediaItems.get(position).id);
							mContext.startActivity(in);
						}
					}
				});
	}

	/**
	 * When the pull-to-refresh view has no pending redraw, setting the adapter again makes the
	 * grid drop its item views and rebuild them from the list.
	 */
	public void checkIsDirtyView() {

		if (gridViewMedia != null && pullToRefreshGridMedia != null
				&& mMediaAdapter != null) {
			if (!pullToRefreshGridMedia.isDirty())
				gridViewMedia.setAdapter(mMediaAdapter);// re get all View
														// array
		}
	}

	/** load each category first time. */
	private void loadMediaList(String id) {
		// Mode 0 is the first load of a category. The dialog is shown before the check, and the
		// task starts only when no update is running. This method does not set updating itself.
		showProgressDialog(R.string.msg_loading);
		if (!updating) {
			mUpdateMediaTask = new LoadMediaListTask(mMediaInterface,
					mListMediaItems, mContext, id, 0);
			mUpdateMediaTask.execute();
		}

	}

	/**
	 * start task to load the video list
	 */
	private void loadMediaList() {
		// Same as the album load, but starts the video task in mode 0.
		showProgressDialog(R.string.msg_loading);
		if (!updating) {
			mUpdateVideoTask = new LoadVideoListTask(mVideoInterface,
					mListMediaItems, mContext, 0);
			mUpdateVideoTask.execute();
		}
	}

	/**
	 * Offline, it shows a toast and stops the refresh spinner. Otherwise it starts a mode-1 task
	 * unless one is already running. updating is set before execute, so further pulls are ignored
	 * until finish or cancel clears it.
	 */
	public void update() {
		if (!NetworkUtil.isConnected(mContext)) {
			showToastMessage(R.string.msg_no_network);
			pullToRefreshGridMedia.onRefreshComplete();
		} else {
			if (!updating) {
				if (!modeVideo) {
					mUpdateMediaTask = new LoadMediaListTask(mMediaInterface,
							mListMediaItems, mContext, albumID,
							1);
					updating = true;
					mUpdateMediaTask.execute();
				} else {
					mUpdateVideoTask = new LoadVideoListTask(mVideoInterface,
							mListMediaItems, mContext,
							1);
					updating = true;
					mUpdateVideoTask.execute();
				}

			}
		}
	}

	public boolean isUpdating() {
		return this.updating;
	}

	/**
	 * Linear search that returns the first index whose id matches, or -1 when the list is empty or
	 * nothing matches.
	 */
	private int getMediaPositionByID(String Id) {
		if (mListMediaItems == null || mListMediaItems.size() == 0)
			return -1;
		for (int i = 0; i < mListMediaItems.size(); i++) {

			if (mListMediaItems.get(i).id.equals(Id)) {
				return i;
			}
		}
		return -1;
	}

	private void showProgressDialog(int resId) {

		// Any earlier dialog is dismissed first, so at most one is referenced. The new one is
		// indeterminate, cancelable and has an empty title.
		closeProgressDialog();
		String message = mContext.getString(resId);
		loadingProgress = ProgressDialog.show(mContext, "", message, true, true);
	}

	private void closeProgressDialog() {
		if (loadingProgress != null) {
			loadingProgress.dismiss();
			loadingProgress = null;
		}
	}

	protected void showToastMessage(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reloads the list from the database on the calling thread. Album mode applies the configured
	 * sort and filter, and video mode applies only the sort. Items are copied into the existing
	 * list so the tasks and adapters keep the same reference.
	 */
	public void updateMediaList() {
		MediaTable table = DBManager.getInstance(mContext).getMediaTable();
		mListMediaItems.clear();
		ArrayList<MediaItem> listDB;
		if (!modeVideo)
			listDB = table.fetchAllRowsInAlbum(
					albumID,
					MediaConfig.getInstance(mContext).getItemSortType(),
					MediaConfig.getInstance(mContext).getFilterType());
		else {
			listDB = table.fetchAllVideoItem(MediaConfig.getInstance(mContext)
					.getItemSortType());
		}

		for (int i = 0; i < listDB.size(); i++) {
			mListMediaItems.add(listDB.get(i));
		}
		mMediaAdapter.notifyDataSetChanged();

	}

	/**
	 * View type 0 gives auto-fit grid columns; any other value gives a one-column list. A new
	 * adapter is built on each call, so calling this after a config change redraws every item.
	 */
	public void setViewStyle() {
		int type = MediaConfig.getInstance(mContext).getViewType();
		viewType = type;
		if (type == 0) {

			mMediaAdapter = new AdapterGridView();
			gridViewMedia.setNumColumns(GridView.AUTO_FIT);
		}

		else {
			mMediaAdapter = new AdapterListView();
			gridViewMedia.setNumColumns(1);
		}

		gridViewMedia.setAdapter(mMediaAdapter);

	}

	public int getViewSTyle() {
		return viewType;
	}

	/**
	 * Grid cell adapter. Recycled views are reused, and new cells come from a tablet layout or
	 * from the layout ScreenUtil picks for the screen.
	 */
	private class AdapterGridView extends BaseAdapter {

		@Override
		public int getCount() {
			return mListMediaItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View ll, ViewGroup parent) {
			if (ll == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (Utils.isTablet(mContext)) {
					ll = inflater.inflate(R.layout.item_photo_600dp, null);
				} else {
					ll = inflater.inflate(
							mScreenUtil.getResourceID(R.array.item_photo), null);
				}

			}
			TextView tv = (TextView) ll.findViewById(R.id.tv_name);

			ImageView myImageView = (ImageView) ll.findViewById(R.id.image_id);
			if (mListMediaItems.size() >= 1) {
				MediaItem myBitmap = mListMediaItems.get(position);
				tv.setText(myBitmap.title);
				ImageView mediaType = (ImageView) ll
						.findViewById(R.id.video_type);
				// Items whose type is "video", in any letter case, show the title and the video
				// badge; all other items hide both.
				if (myBitmap.type.toLowerCase().equals("video")) {
					tv.setVisibility(View.VISIBLE);
					mediaType.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
					mediaType.setVisibility(View.GONE);
				}

				// ImageLoader loads the thumbnail asynchronously into the cell using mOptions. All
				// callbacks of the listener are empty.
				mImageLoader.displayImage(myBitmap.urlThumbnail, myImageView,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			}
			return ll;
		}
	}

	/**
	 * List row adapter. It works like the grid adapter but also shows the item's updated time,
	 * formatted by Utils.getDateTime.
	 */
	private class AdapterListView extends BaseAdapter {

		@Override
		public int getCount() {
			return mListMediaItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View ll, ViewGroup parent) {
			if (ll == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (Utils.isTablet(mContext)) {
					ll = inflater.inflate(R.layout.item_photo_list_600, null);
				} else {
					ll = inflater.inflate(
							mScreenUtil.getResourceID(R.array.item_photo_list),
							null);
				}

			}

			// The title is set before the type check, but rows that are not videos hide it again
			// below.
			TextView tv = (TextView) ll.findViewById(R.id.tv_name);
			tv.setText(mListMediaItems.get(position).title);
			TextView tvDate = (TextView) ll.findViewById(R.id.updated_time);
			tvDate.setText(Utils.getDateTime(mContext,
					mListMediaItems.get(position).updatedAt, true));

			ImageView myImageView = (ImageView) ll.findViewById(R.id.image_id);
			if (mListMediaItems.size() >= 1) {
				MediaItem myBitmap = mListMediaItems.get(position);
				myBitmap.type.toLowerCase();
				ImageView mediaType = (ImageView) ll
						.findViewById(R.id.video_type);
				if (myBitmap.type.toLowerCase().equals("video")) {
					mediaType.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
				} else {
					mediaType.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
				}

				mImageLoader.displayImage(myBitmap.urlThumbnail, myImageView,
						mOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

			}
			return ll;
		}
	}
}
