/*
 * Produces a bitmap on a background thread from a file in the media folder. When that file is
 * missing, it first calls ImportFile.fetchImage with the url and a name made from the url by
 * ImageUntils.genSHA1InBase64. It then decodes the file at the caller's full size or at the
 * thumbnail width. The result and any cancellation reach the caller on the UI thread through
 * IUpdate.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.util.ImportFile;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DecodeImgTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private Context context;
	private Bitmap bitmap;
	private ImgType type;
	private String fileName;
	/**
	 * Target size used only for TYPE_FULL_VIEW; thumbnails always use
	 * ImageUntils.THUMBNAIL_SIZE_WIDTH.
	 */
	private int mFullSize;
	/**
	 * Id set by the caller and only handed back by getTaskID; the task never reads it itself.
	 */
	private int taskID;

	public enum ImgType {
		TYPE_THUMBNAIL, TYPE_FULL_VIEW
	};

	private IUpdate mInterFace;

	public DecodeImgTask(IUpdate inter, String url, Context context,
			ImgType type, String fileName, int fullSize) {
		this.mInterFace = inter;
		this.url = url;
		this.context = context;
		this.type = type;
		this.fileName = fileName;
		this.mFullSize = fullSize;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// The path is read whether or not the fetch ran, so a fetch that fails still leads to a
		// decode attempt on the same path.
		String filePath="";
		filePath = ImageUntils.getMediaLocationFolder() + fileName;
		File f = new File(filePath);
		if(!f.exists()){
			String imageName = "";
			try {
				 imageName = ImageUntils.genSHA1InBase64(url);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ImportFile.fetchImage(url, imageName);
		}
		
		try {
			if (type == ImgType.TYPE_FULL_VIEW) {
				bitmap = ImageUntils.loadFromUrl(context, filePath, mFullSize);
			} else {
				bitmap = ImageUntils.loadFromUrl(context, filePath,
						ImageUntils.THUMBNAIL_SIZE_WIDTH);
			}
		} catch (IOException e) {
			// On an IOException the bitmap field keeps its initial null, so finish receives null.
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * doInBackground never calls publishProgress, so update is never reached from this class.
	 */
	public interface IUpdate {
		public void update();

		public void cancel();

		public void finish(Bitmap result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (mInterFace != null)
			mInterFace.finish(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate();
		mInterFace.update();
	}

	public IUpdate getInterFace() {
		return mInterFace;
	}

	public void setInterFace(IUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

}
