/*
 * Shows album categories in a pull-to-refresh grid that is either an auto-fit grid or a
 * single-column list, depending on the configured view type. Loading starts from the constructor.
 * A LoadCategoriesTask is given the shared category list and the mInterface callbacks. Those
 * callbacks refresh the adapter, work out offSet from the number of photo items and open a pushed
 * album once. Binding the last row calls loadMoreAlbum, which pages on through
 * LoadMoreCategoriesTask using offSet and hasVideo. The updating and isLoadindMore flags stop this
 * class from starting a second task of the same kind, and loadingProgress tracks a single progress
 * dialog.
 */
package com.dorvovio.wisefans.bilbao.media.view;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.dorvovio.wisefans.bilbao.media.CategoryItem;
import com.dorvovio.wisefans.bilbao.media.LoadCategoriesTask;
import com.dorvovio.wisefans.bilbao.media.LoadMoreCategoriesTask;
import com.dorvovio.wisefans.bilbao.media.db.AlbumTable;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;
import com.dorvovio.wisefans.bilbao.media.wkbitmap.ImageCache;
import com.dorvovio.wisefans.bilbao.sponsor.LogAction;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;
import com.dorvovio.wisefans.bilbao.util.ScreenUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;

public class AlbumView extends RelativeLayout {
	private ArrayList<CategoryItem> mListCategories;
	private BaseAdapter mCategoryAdapter;
	private LoadCategoriesTask mUpdateAlbumTask;
	/**
	 * True while a LoadCategoriesTask started here is running; loadCategories and update start no
	 * new task while it is set, and each of the update, cancel and finish callbacks clears it.
	 */
	private boolean updating;
	private Context mContext;

	private GridView gridCategories;
	private PullToRefreshGridView pullToRefreshGridCategories;
	private AlbumInterFace mPerentInterFace;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Set while a load callback is handling results; item clicks are ignored while it is true.
	 */
	private boolean refreshing = false;
	/**
	 * Guards loadMoreAlbum against starting a second page task; both callbacks of
	 * loadMoreUpdateInface clear it.
	 */
	private boolean isLoadindMore = false;
	private LoadMoreCategoriesTask.IUpdate loadMoreUpdateInface;
	/**
	 * Album and media IDs to open once categories load; an empty album ID means nothing is
	 * pending, and it is cleared after opening or on cancel.
	 */
	private String mPushedAlbumID = "";
	private String mPushedMediaID = "";
	private int firstPosition = 0;
	/**
	 * Offset handed to the next LoadMoreCategoriesTask. It equals the number of photo items when
	 * there are any, or else the list size, and it grows by each page's returned count.
	 */
	private int offSet = 0;
	/**
	 * Passed to LoadMoreCategoriesTask; cleared once any photo item is counted or when a short
	 * page arrives while it is set.
	 */
	private boolean hasVideo = true;
	private ProgressDialog loadingProgress = null;
	private ScreenUtil mScreenUtil;
	
	/**
	 * Configured view type: 0 selects the auto-fit grid adapter, and any other value the
	 * single-column list.
	 */
	int viewType;

	/**
	 * Builds the view with no pushed item to open.
	 */
	public AlbumView(FragmentActivity context, AlbumInterFace mInterFace,
			LogAction logAction) {

		super(context);
		mPushedAlbumID = "";
		mPushedMediaID = "";

		mScreenUtil = new ScreenUtil(context);
		initData(context, mInterFace, logAction);

	}

	/**
	 * Like the other constructor, but records an album and media to open through viewMediaItem
	 * once a load finds that album in the album table.
	 */
	public AlbumView(FragmentActivity context, AlbumInterFace mInterFace,
			String albumID, String mediaID, LogAction logAction) {
		super(context);

		mPushedAlbumID = albumID;
		mPushedMediaID = mediaID;

		mScreenUtil = new ScreenUtil(context);
		initData(context, mInterFace, logAction);

	}

	private void initData(Context context, AlbumInterFace mInterFace,
			LogAction logAction) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				ImageUntils.getMediaLocationFolder());
		cacheParams.setMemCacheSizePercent(0.25f);

		// Thumbnails are cached on disk but not in memory and decoded as RGB_565 (two bytes per
		// pixel); the same placeholder shows while loading, for empty URIs and on failure.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.photo_square_huge)
				.showImageOnLoading(R.drawable.photo_square_huge)
				.showImageOnFail(R.drawable.photo_square_huge)
				.resetViewBeforeLoading(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mImageLoader = ImageLoader.getInstance();

		viewType = MediaConfig.getInstance(context).getViewType();
		updating = false;
		mContext = context;
		mPerentInterFace = mInterFace;

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The layout must be added before initGridView, which looks up list_categories inside it.
		View v = inflater.inflate(mScreenUtil.getResourceID(R.array.media_tab_categories_list), null);
		addView(v);

		// Assigned before loadCategories runs at the end of initData, because the task is built
		// with this callback.
		mInterface = new LoadCategoriesTask.IUpdate() {
			@Override
			public void update(boolean isConnectionError) {
				// Stops the pull-to-refresh indicator whichever way the load ended.
				pullToRefreshGridCategories.onRefreshComplete();
				updating = false;
				refreshing = true;

				// A connection error shows the toast here, so the else branch below skips it and
				// the message appears only once.
				if (isConnectionError) {
					showToastMassage(R.string.msg_no_network);
				}

				// Results are handled when categories exist or a network is up; an empty list
				// while offline only closes the dialog.
				if (mListCategories.size() != 0
						|| NetworkUtil.isConnected(mContext)) {
					mCategoryAdapter.notifyDataSetChanged();
					int num = 0;
					// Photo type is matched case-insensitively. For example, 30 items with 12
					// photos give offSet 12 and hasVideo false, while 30 items with no photos give
					// offSet 30 and leave hasVideo unchanged.
					for (CategoryItem item : mListCategories) {
						if (item.type.equalsIgnoreCase("photo")) {
							num++;
						}
					}
					if (num > 0) {
						hasVideo = false;
						offSet = num;
					} else {
						offSet = mListCategories.size();
					}

					closeProgressDialog();

					// Opens the pushed album only if its row exists and the list is not empty,
					// then clears the ID so later loads do not reopen it.
					if (!mPushedAlbumID.equals("")
							&& DBManager.getInstance(mContext).getAlbumTable()
									.fetchRow(mPushedAlbumID) != null && mListCategories.size()>0) {
						mPerentInterFace.viewMediaItem(
								mPushedAlbumID,
								mPushedMediaID,
								DBManager.getInstance(mContext)
										.getAlbumTable().fetchRow(mPushedAlbumID).name);
						mPushedAlbumID = "";
					}
					refreshing = false;
				} else {
					closeProgressDialog();
					if (!isConnectionError) {
						showToastMassage(R.string.msg_no_network);
					}
				}
			}

			@Override
			public void cancel() {
				pullToRefreshGridCategories.onRefreshComplete();
				mPushedAlbumID = "";
				updating = false;

				closeProgressDialog();
			}

			@Override
			public void finish(boolean needRefresh, boolean isConnectionError) {
				pullToRefreshGridCategories.onRefreshComplete();
				updating = false;
				refreshing = true;

				if (mListCategories.size() == 0
						&& !NetworkUtil.isConnected(mContext)) {
					closeProgressDialog();
					if (!isConnectionError) {
						showToastMassage(R.string.msg_no_network);
					}
				} else {
					// The adapter is refreshed and offSet recomputed only when needRefresh is set;
					// otherwise the previous offSet stays.
					if (needRefresh) {
						mCategoryAdapter.notifyDataSetChanged();
						int num = 0;
						for (CategoryItem item : mListCategories) {
							if (item.type.equalsIgnoreCase("photo")) {
								num++;
							}
						}
						if (num > 0) {
							hasVideo = false;
							offSet = num;
						} else {
							offSet = mListCategories.size();
						}
					}
					closeProgressDialog();

					refreshing = false;

					// Unlike update, this opens the pushed album without requiring a non-empty
					// list.
					if (!mPushedAlbumID.equals("")
							&& DBManager.getInstance(mContext).getAlbumTable()
									.fetchRow(mPushedAlbumID) != null) {
						mPerentInterFace.viewMediaItem(
								mPushedAlbumID,
								mPushedMediaID,
								DBManager.getInstance(mContext)
										.getAlbumTable().fetchRow(mPushedAlbumID).name);
						mPushedAlbumID = "";
					} 
				}
			}
		};

		// initGridView creates the list and sets gridCategories, which setViewStyle needs;
		// loadCategories comes last because its task needs both the list and mInterface.
		initGridView(context);
		setViewStyle();
		loadCategories();

	}

	/**
	 * Reattaches the current adapter when the pull-to-refresh view has no pending redraw; it does
	 * nothing until the grid, wrapper and adapter all exist.
	 */
	public void checkIsDirtyView() {

		if ((gridCategories != null)
				&& (pullToRefreshGridCategories != null)
				&& (mCategoryAdapter != null)) {

			if (!pullToRefreshGridCategories.isDirty()) {
				gridCategories.setAdapter(mCategoryAdapter);
			}
		}
	}

	/**
	 * Clears the memory cache of the ImageLoader singleton, which every user of that loader
	 * shares.
	 */
	public void clearMemCache() {
		mImageLoader.clearMemoryCache();
	}

	private void initGridView(Context context) {
		// Created once and shared by reference with the adapters and tasks; updateCategoryList
		// clears and refills it rather than replacing it.
		mListCategories = new ArrayList<CategoryItem>();
		pullToRefreshGridCategories = (PullToRefreshGridView) findViewById(R.id.list_categories);
		TextView tv = new TextView(context);
		tv.setPadding(0, 10, 0, 0);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(context.getString(R.string.no_item));
		tv.setTextColor(context.getResources().getColor(R.color.black));
		// The empty view shows the no_item text whenever the adapter has no rows.
		pullToRefreshGridCategories.setEmptyView(tv);

		gridCategories = pullToRefreshGridCategories.getRefreshableView();

		pullToRefreshGridCategories
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						update();
					}
				});

		pullToRefreshGridCategories
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks during result handling are dropped; position indexes
						// mListCategories directly because the adapters' getItem returns null.
						if (!refreshing) {
							mPerentInterFace.viewMedia(
									mListCategories.get(position).id,
									mListCategories.get(position).name);
						}

					}
				});
	}

	/**
	 * The dialog is shown even when a load is already running; that load's callback then closes it
	 * through loadingProgress. The task gets 0 here as its last argument, where update passes 1.
	 */
	public void loadCategories() {
		showProgressDialog(R.string.msg_loading);
		if (!updating) {
			mUpdateAlbumTask = new LoadCategoriesTask(mInterface,
					mListCategories, mContext, 0);
			updating = true;
			mUpdateAlbumTask.execute();
		}
	}

	public void setParentInterFace(AlbumInterFace mInterFace) {
		mPerentInterFace = mInterFace;
	}

	private LoadCategoriesTask.IUpdate mInterface;

	public interface AlbumInterFace {
		void viewMedia(String categoryID, String header);

		void viewMediaItem(String categoryID, String mediaID, String header);

	}

	/**
	 * Records the album and media to open when the next load callback finds the album.
	 */
	public void setPushParams(String categoryID, String belongCID) {
		mPushedAlbumID = categoryID;
		mPushedMediaID = belongCID;
	}

	public void refresh() {
		// Saved because setAdapter below moves the grid back to the top; setSelection then
		// restores the position.
		firstPosition = gridCategories.getFirstVisiblePosition();

		int type = MediaConfig.getInstance(mContext).getViewType();
		// The adapter is replaced only when the configured view type differs from the one last
		// applied.
		if (type != viewType) {
			viewType = type;

			if (viewType == 0) {
				mCategoryAdapter = new AdapterGridView();
				gridCategories.setNumColumns(GridView.AUTO_FIT);
			} else {
				mCategoryAdapter = new AdapterListView();
				gridCategories.setNumColumns(1);
			}
		}

		gridCategories.setAdapter(mCategoryAdapter);
		mCategoryAdapter.notifyDataSetChanged();
		gridCategories.setSelection(firstPosition);

	}

	/**
	 * Pull-to-refresh entry point; offline it shows a toast and ends the refresh indicator at
	 * once, and otherwise starts a task unless one is already running.
	 */
	public void update() {
		if (!NetworkUtil.isConnected(mContext)) {
			showToastMassage(R.string.msg_no_network);
			pullToRefreshGridCategories.onRefreshComplete();
		} else {
			if (!updating) {
				mUpdateAlbumTask = new LoadCategoriesTask(mInterface,
						mListCategories, mContext, 1);
				updating = true;
				mUpdateAlbumTask.execute();
			}
		}
	}

	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Rebuilds the list synchronously from the first 50 album table rows in the configured sort
	 * order, working out offSet the same way as the load callbacks.
	 */
	public void updateCategoryList() {
		AlbumTable table = DBManager.getInstance(mContext).getAlbumTable();
		mListCategories.clear();
		offSet = 0;
		int num = 0;
		ArrayList<CategoryItem> listDB = table.fetchLimittedRows(0, 50,
				MediaConfig.getInstance(mContext).getAlbumSortType(),false);

		for (int i = 0; i < listDB.size(); i++) {
			mListCategories.add(listDB.get(i));
			if (listDB.get(i).type.equalsIgnoreCase("photo")) {
				num++;
			}
		}
		if (num > 0) {
			hasVideo = false;
			offSet = num;
		} else {
			offSet = mListCategories.size();
		}
		mCategoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Single-column adapter that inflates a new row on every call instead of reusing convertView,
	 * and shows the updated time along with the name and thumbnail.
	 */
	private class AdapterListView extends BaseAdapter {

		public AdapterListView() {

		}

		@Override
		public int getCount() {
			return mListCategories.size();

		}

		@Override
		public Object getItem(int position) {
			// Placeholder values; callers index mListCategories by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.group_photo_list, null);

			TextView title = (TextView) retval.findViewById(R.id.tv_name);
			title.setText(mListCategories.get(position).name);

			ImageView iv = (ImageView) retval.findViewById(R.id.image_id);

			TextView tvDate = (TextView) retval.findViewById(R.id.updated_time);
			tvDate.setText(Utils.getDateTime(mContext,
					mListCategories.get(position).updatedAt, true));

			CategoryItem myItem = mListCategories.get(position);
			mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(myItem.thumb_url, iv, mOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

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

			// Reaching the last row triggers loading of the next page
			if (position > 0 && position == mListCategories.size() - 1) {
				// The position > 0 check keeps a one-item list from paging; with 50 items, binding
				// position 49 calls loadMoreAlbum.
				loadMoreAlbum();
			}
			return retval;
		}
	}

	/**
	 * Grid adapter that reuses the recycled cell when one is passed in and shows only the name and
	 * thumbnail.
	 */
	private class AdapterGridView extends BaseAdapter {

		public AdapterGridView() {

		}

		@Override
		public int getCount() {
			return mListCategories.size();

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
		public View getView(int position, View retval, ViewGroup parent) {
			if (retval == null) {
				retval = LayoutInflater.from(parent.getContext()).inflate(
						mScreenUtil.getResourceID(R.array.group_photo), null);
			}

			if (mListCategories != null && mListCategories.size() != 0) {

				TextView title = (TextView) retval.findViewById(R.id.tv_name);
				title.setText(mListCategories.get(position).name);

				ImageView iv = (ImageView) retval.findViewById(R.id.image_id);
				CategoryItem myItem = mListCategories.get(position);

				mImageLoader = ImageLoader.getInstance();
				mImageLoader.displayImage(myItem.thumb_url, iv, mOptions,
						new ImageLoadingListener() {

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

				// Reaching the last cell triggers loading of the next page
				if (position > 0 && position == mListCategories.size() - 1) {
					// Same paging trigger and position > 0 rule as the list adapter.
					loadMoreAlbum();
				}
			} else {
				retval = null;
			}
			return retval;
		}
	}

	/**
	 * Dismisses any dialog already shown before creating a cancelable, indeterminate one, so only
	 * the newest dialog is tracked.
	 */
	private void showProgressDialog(int resId) {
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

	protected void showToastMassage(int message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Starts a page only when none is loading, offSet is positive and the table's photo count
	 * exceeds the rows already listed; for example, a count of 120 with 50 listed proceeds.
	 */
	public void loadMoreAlbum() {
		AlbumTable table = DBManager.getInstance(mContext).getAlbumTable();
		LoadMoreCategoriesTask loadMoreAlbumTask;
		if (!isLoadindMore && offSet > 0
				&& table.fetchPhotoCount() > mListCategories.size()) {
			isLoadindMore = true;
			// Created once and reused by every later page request.
			if (loadMoreUpdateInface == null) {
				loadMoreUpdateInface = new LoadMoreCategoriesTask.IUpdate() {

					@Override
					public void cancel() {
						isLoadindMore = false;
						closeProgressDialog();
					}

					@Override
					public void finish(int reValue) {

						isLoadindMore = false;
						// The returned count advances offSet; for example, offSet 50 plus a page
						// of 30 gives 80.
						offSet += reValue;

						if (reValue > 0) {
							mCategoryAdapter.notifyDataSetChanged();
						}
						// isLoadindMore is already cleared above, so the guard in loadMoreAlbum is
						// checked again with offSet 0 and hasVideo false.
						if (reValue < 50 && hasVideo) {
							offSet = 0;
							hasVideo = false;
							loadMoreAlbum();
						}
						closeProgressDialog();
					}
				};
			}
			showProgressDialog(R.string.msg_loading);
			loadMoreAlbumTask = new LoadMoreCategoriesTask(loadMoreUpdateInface,
					mListCategories, mContext, offSet, hasVideo);
			loadMoreAlbumTask.execute();
		}

	}

	/**
	 * Installs a new adapter of the matching kind on every call, unlike refresh, which keeps the
	 * adapter when the type is unchanged.
	 */
	public void setViewStyle() {
		viewType = MediaConfig.getInstance(mContext).getViewType();

		if (viewType == 0) {
			mCategoryAdapter = new AdapterGridView();
			gridCategories.setNumColumns(GridView.AUTO_FIT);
		} else {
			mCategoryAdapter = new AdapterListView();
			gridCategories.setNumColumns(1);
		}

		gridCategories.setAdapter(mCategoryAdapter);
	}

	public int getViewSTyle() {
		return viewType;
	}
}
