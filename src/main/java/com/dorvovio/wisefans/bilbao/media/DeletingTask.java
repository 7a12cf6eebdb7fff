/*
 * Wipes the local media cache. It empties the album and media tables, resets both last-update
 * times held by MediaWebService, and then deletes each entry in folderPath. A running count goes
 * to IUpdate.update, and finish follows on the UI thread.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.provider.MediaWebService;

import java.io.File;

public class DeletingTask extends AsyncTask<Void, Integer, Void> {
	private String folderPath;
	private IUpdate mInterFace;
	private Context mContext;

	public DeletingTask(String folderPath, Context context, IUpdate interUpdate) {
		this.folderPath = folderPath;
		this.mContext = context;
		this.mInterFace = interUpdate;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		DBManager.getInstance(mContext).getAlbumTable().deleteAllRow();
		DBManager.getInstance(mContext).getMediaTable().deleteAllRow();
		MediaWebService.getInstance(mContext).resetUpdatedTime();
		MediaWebService.getInstance(mContext).resetLastUpdatedTimeVideo();
		int count = 0;
		File folder = new File(folderPath);
		// The tables and timestamps are already cleared by this point, so a missing folder still
		// counts as a finished wipe.
		String[] files = folder.list();
		// list() returns null when the folder does not exist
		if (files == null) {
			return null;
		}
		for (String temp : files) {
			File fileDelete = new File(folder, temp);
			// File.delete returns false, without throwing, for a subfolder that is not empty; the
			// result is ignored, so the count still advances.
			fileDelete.delete();
			// The count is published before it is incremented, so a folder of 3 files reports 0, 1
			// and 2.
			this.publishProgress(count);
			count ++;
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		mInterFace.update(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mInterFace.finish();
	}

	public interface IUpdate {
		public void update(int count);

		public void cancel();

		public void finish();
	}
}
