/*
 * Keeps the local video table in step with the web service's video list and refills a caller-owned
 * list from the database. In mode 0 it downloads only when no video is stored yet; otherwise it
 * shows the stored rows at once and defers the download to a plain thread started from
 * onPostExecute. In mode 1 it always downloads. Downloaded active items are inserted or updated by
 * id, and in mode 1 and the deferred sync, stored items that are no longer active are deleted. A
 * clean download stamps the last-updated time, and the listener is then told whether the list was
 * refilled and whether the download failed.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.db.MediaTable;
import com.dorvovio.wisefans.bilbao.media.provider.MediaWebService;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadVideoListTask extends AsyncTask<Void, MediaItem, Boolean> {

	private Context mContext;
	private ArrayList<MediaItem> listMediaItems;
	private int mode;
	/**
	 * isUpdated tells finish whether listMediaItems was refilled; updateBackground asks
	 * onPostExecute to run the deferred network sync.
	 */
	private boolean isUpdated = false;
	private boolean updateBackground = false;

	public LoadVideoListTask(VideoItemUpdate inter,
			ArrayList<MediaItem> listItems, Context context, int mode) {
		this.mode = mode;
		mInterFace = inter;
		listMediaItems = listItems;
		mContext = context;
	}

	private VideoItemUpdate mInterFace;

	@Override
	protected Boolean doInBackground(Void... params) {
		MediaTable table = DBManager.getInstance(
				mContext.getApplicationContext()).getMediaTable();
		boolean isConnectionError = false;
		boolean isDBError = false;
		boolean hasNew = false;

		// Mode 0 example: with 12 stored videos the web service is not called here,
		// updateBackground becomes true, and the list is still refilled from those 12 rows. With 0
		// stored videos the download runs right away.
		if (mode == 0) {
			int videCount = table.fetchCountVideo();
			if (videCount < 1) {
				ArrayList<MediaItem> list = null;
				MediaWebService serv = MediaWebService.getInstance(mContext);
				try {
					list = serv.getVideoList();
				} catch (Exception e) {
					isConnectionError = true;
				}

				if (list != null) {
					if (list.size() > 0) {
						hasNew = true;
					}
					for (int i = 0; i < list.size(); i++) {
						MediaItem item = list.get(i);
						// In this first-load path, items that are not active are skipped rather
						// than deleted.
						if (item.status
								.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)) {
							if (!table.checkRowExisted(item.id)) {
								boolean ret = table.createRow(item);
								if (!ret) {
									isDBError = true;
								}
							} else {
								boolean ret = table.updateRow(item);
								if (!ret) {
									isDBError = true;
								}
							}
						}
					}
				}
			} else {
				updateBackground = true;
			}
			isUpdated = true;
		} else if (mode == 1) {
			ArrayList<MediaItem> list = null;
			MediaWebService serv = MediaWebService.getInstance(mContext);
			try {
				list = serv.getVideoList();
			} catch (Exception e) {
				isConnectionError = true;
			}

			if (list != null) {
				if (list.size() > 0) {
					hasNew = true;
				}
				for (int i = 0; i < list.size(); i++) {
					MediaItem item = list.get(i);
					if (item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)) {
						if (!table.checkRowExisted(item.id)) {
							boolean ret = table.createRow(item);
							if (!ret) {
								isDBError = true;
							}
						} else {
							boolean ret = table.updateRow(list.get(i));
							if (!ret) {
								isDBError = true;
							}
						}
					} else {
						if (table.checkRowExisted(item.id)) {
							boolean ret = table.deleteRow(item.id);
							if (!ret) {
								isDBError = true;
							}
						}
					}
				}
				// An empty download leaves isUpdated false, so the caller's list is not reloaded.
				if (list.size() > 0) {
					isUpdated = true;
				}
			}
		}
		// Modes other than 0 and 1 skip both branches above, leaving isUpdated false.
		if (isUpdated) {
			listMediaItems.clear();
			MediaConfig config = MediaConfig.getInstance(mContext
					.getApplicationContext());
			ArrayList<MediaItem> listDB = table.fetchAllVideoItem(config
					.getItemSortType());

			for (int i = 0; i < listDB.size(); i++) {
				listMediaItems.add(listDB.get(i));
			}
		}

		// The timestamp is stamped only when at least one item arrived and neither the download
		// nor any insert, update or delete failed.
		if (hasNew && (!isConnectionError) && (!isDBError)) {
			MediaWebService.getInstance(mContext)
					.updateLastUpdatedTimeVideo();
		}

		// An empty list here clears the stored timestamp, including when the list was not refilled
		// and the caller's list was already empty.
		if (listMediaItems.size() < 1) {
			MediaWebService.getInstance(mContext).resetLastUpdatedTimeVideo();
		}

		// The result is the connection-error flag, not a success flag; onPostExecute passes it as
		// the second argument of finish.
		return isConnectionError;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mInterFace != null) {
			mInterFace.finish(isUpdated, result);
		}

		// The thread starts on every completion but returns at once unless mode 0 found stored
		// videos. The sync it runs writes only to the database; it does not refill the list or
		// call the listener.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (updateBackground) {
					boolean isConnectionError = false;
					boolean isDBError = false;
					boolean hasNew = false;

					MediaTable table = DBManager.getInstance(
							mContext.getApplicationContext()).getMediaTable();
					ArrayList<MediaItem> list = null;
					MediaWebService serv = MediaWebService
							.getInstance(mContext);
					try {
						list = serv.getVideoList();
					} catch (Exception e) {
						isConnectionError = true;
					}

					if (list != null) {
						if (list.size() > 0) {
							hasNew = true;
						}
						for (int i = 0; i < list.size(); i++) {
							MediaItem item = list.get(i);
							if (item.status
									.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)) {
								if (!table.checkRowExisted(item.id)) {
									boolean ret = table.createRow(item);
									if (!ret) {
										isDBError = true;
									}
								} else {
									boolean ret = table.updateRow(list.get(i));
									if (!ret) {
										isDBError = true;
									}
								}
							} else {
								if (table.checkRowExisted(item.id)) {
									boolean ret = table.deleteRow(item.id);
									if (!ret) {
										isDBError = true;
									}
								}
							}
						}
					}

					if (hasNew && (!isConnectionError) && (!isDBError)) {
						MediaWebService.getInstance(mContext)
								.updateLastUpdatedTimeVideo();
					}

					return;
				} else {
					return;
				}
			}
		};
		Thread th = new Thread(r);
		th.start();
	}

	@Override
	protected void onProgressUpdate(MediaItem... values) {
		super.onProgressUpdate();
		mInterFace.update();

	}

	/**
	 * 
	 * @return the mInterFace
	 */
	public VideoItemUpdate getInterFace() {
		return mInterFace;
	}

	/**
	 * 
	 * @param mInterFace
	 *            the mInterFace to set
	 */
	public void setInterFace(VideoItemUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}

	public interface VideoItemUpdate {
		/**
		 * update.
		 */
		public void update();

		/**
		 * finish.
		 */
		public void finish(boolean isUpdated, boolean isConnectionError);

		/**
		 * cancel.
		 */
		public void cancel();
	}
}
