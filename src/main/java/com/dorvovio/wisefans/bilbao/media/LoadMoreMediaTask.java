/*
 * Loads the next page of media rows from the local database on a worker thread and appends them to
 * a list owned by the caller. The caller supplies the offset, the list and whether videos are
 * wanted, and the album sort type from MediaConfig orders the page. When the task ends, the
 * IUpdate listener receives the number of rows appended, or cancel is called if the task was
 * cancelled.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.db.MediaTable;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMoreMediaTask extends AsyncTask<Void, Void, Integer>{
	private Context mContext;
	private int offSet;
	private ArrayList<MediaItem> listCategories;
	
	private boolean mHasVideo;
	
	public LoadMoreMediaTask(IUpdate inter, ArrayList<MediaItem> list,
			Context context, int offSet, boolean hasVideo) {
		mInterFace = inter;
		listCategories = list;
		mContext = context;
		this.offSet = offSet;		
		mHasVideo = hasVideo;
	}

	private IUpdate mInterFace;

	@Override
	protected Integer doInBackground(Void... params) {
		DBManager dbMng = DBManager.getInstance(mContext);
		MediaTable table = dbMng.getMediaTable();
		// The page size passed is fixed at 50. The count appended here is also the return value,
		// so finish(size) receives exactly how many rows were added to listCategories.
		ArrayList<MediaItem> listDB = table.fetchLimittedRows(offSet, 50, 
				MediaConfig.getInstance(mContext.getApplicationContext()).getAlbumSortType(), mHasVideo);
		for (int i = 0; i < listDB.size(); i++) {
			listCategories.add(listDB.get(i));
		}
		return listDB.size();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mInterFace != null) {
			mInterFace.cancel();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mInterFace != null) {
			mInterFace.finish(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate();

	}

	/**
	 * 
	 * @return the mInterFace
	 */
	public IUpdate getInterFace() {
		return mInterFace;
	}

	/**
	 * 
	 * @param mInterFace
	 *            the mInterFace to set
	 */
	public void setInterFace(IUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}

	public interface IUpdate {
		/**
		 * finish.
		 */
		public void finish(int size);

		/**
		 * cancel.
		 */
		public void cancel();
	}
}
