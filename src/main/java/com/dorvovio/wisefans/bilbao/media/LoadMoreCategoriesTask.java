/*
 * Appends the next page of albums from the AlbumTable to the caller's list. The page starts at the
 * given offset and follows the configured album sort, and the server is not contacted. For
 * example, after the first 50 rows are shown, an offset of 50 asks for the next 50. finish
 * receives the number of rows added.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.db.AlbumTable;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMoreCategoriesTask extends AsyncTask<Void, Void, Integer> {
	private IUpdate mInterFace;
	private ArrayList<CategoryItem> listCategories;
	private Context mContext;
	private int offSet;
	/**
	 * Passed as the last argument to fetchLimittedRows; LoadCategoriesTask passes false there.
	 */
	private boolean mHasVideo;

	public LoadMoreCategoriesTask(IUpdate inter,
			ArrayList<CategoryItem> list, Context context,int offSet,boolean hasVideo) {
		this.mInterFace = inter;
		this.listCategories = list;
		this.mContext = context;
		this.offSet = offSet;
		this.mHasVideo = hasVideo;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		AlbumTable table = DBManager.getInstance(mContext).getAlbumTable();
		// The sort type is read on each run, so every page follows the current setting.
		ArrayList<CategoryItem> listDB = table.fetchLimittedRows(offSet,50, MediaConfig.getInstance(mContext.getApplicationContext()).getAlbumSortType(), mHasVideo);	
		for (int i = 0; i < listDB.size(); i++) {
			this.listCategories.add(listDB.get(i));
		}
		
		return listDB.size();
	}

	public interface IUpdate {
		public void cancel();

		public void finish(int count);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Unlike the other load tasks, the callback is null-checked here, so a task whose
		// interface was cleared can still be cancelled.
		if (mInterFace != null) {
			mInterFace.cancel();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mInterFace != null)
			mInterFace.finish(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate();
	}

	public IUpdate getInterFace() {
		return mInterFace;
	}

	public void setInterFace(IUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}

}
