/*
 * Loads one album's media items into the caller's list from the MediaTable, syncing with
 * MediaWebService according to mode. Mode 0 contacts the server only when the album has no cached
 * rows. Otherwise it rebuilds the list from the cache and sets a flag, and onPostExecute then runs
 * a server refresh on a plain thread after finish. Mode 1 syncs before the list is rebuilt. After
 * a clean sync, the album row's lastCheckUpdated is set from AlbumTable.lastUpdatedTimeTmp, which
 * this class only reads and zeroes.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.db.AlbumTable;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.db.MediaTable;
import com.dorvovio.wisefans.bilbao.media.provider.MediaWebService;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadMediaListTask extends AsyncTask<Void, MediaItem, Boolean> {
	private IMediaItemUpdate mInterFace;
	private ArrayList<MediaItem> listMediaItems;
	private Context mContext;
	private String mAlbumID;
	private int mode;
	/**
	 * Whether listMediaItems was rebuilt from the table; it is passed to finish.
	 */
	private boolean isUpdated = false;
	/**
	 * Set only in mode 0 when cached rows exist; it gates the refresh started in onPostExecute.
	 */
	private boolean updateBackground = false;

	public LoadMediaListTask(IMediaItemUpdate inter,
			ArrayList<MediaItem> list, Context context, String albumID, int mode) {
		this.mode = mode;
		this.mInterFace = inter;
		this.listMediaItems = list;
		this.mContext = context;
		this.mAlbumID = albumID;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isConnectionError = false;
		boolean isDBError = false;
		boolean hasNew = false;
		MediaTable table = DBManager.getInstance(mContext.getApplicationContext()).getMediaTable();
		if (this.mode == 0) {
			int coutRow = table.fetchCountPhoto(mAlbumID);

			if (coutRow < 1) {
				MediaWebService serv = MediaWebService.getInstance(mContext);
				ArrayList<MediaItem> list = null;
				try{
					list = serv.getMediaList(mAlbumID);
				}catch(Exception e){
					isConnectionError = true;
				}
				
				if(list!=null){
					if(list.size()>0)
						hasNew = true;
					for (int i = 0; i < list.size(); i++) {
						MediaItem item = list.get(i);
						// On a first fill only active items are inserted; every other status is
						// skipped, and no rows are updated.
						if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
							if (!table.checkRowExisted(item.id)) {
								boolean ret = table.createRow(item);
								if (!ret)
									isDBError = true;
							}
						}
						
					}
				}
				
			} else {
				// cached rows exist: refresh from the server after finishing
				updateBackground = true;
				
			}
			// Set in mode 0 even after a connection error, so the list is always rebuilt from
			// whatever the table now holds.
			isUpdated = true;

		} else if (this.mode == 1) {
			MediaWebService serv = MediaWebService.getInstance(mContext);
			ArrayList<MediaItem> list = null;
			try{
				list = serv.getMediaList(mAlbumID);
			}catch(Exception e){
				isConnectionError = true;
			}
			
			if(list!=null){
				if(list.size()>0)
					hasNew = true;
				for (int i = 0; i < list.size(); i++) {
					MediaItem item = list.get(i);
					if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
						if (!table.checkRowExisted(item.id)) {
							boolean ret = table.createRow(item);
							if (!ret)
								isDBError = true;
						} else {
							boolean ret = table.updateRow(list.get(i));
							if (!ret)
								isDBError = true;
						}
					}else{
						if (table.checkRowExisted(item.id)) {
							boolean ret = table.deleteRow(item.id);
							if (!ret)
								isDBError = true;
						}
					}
				}
				// An empty or failed response in mode 1 leaves the caller's list as it was.
				if(list.size()>0)
					isUpdated = true;
			}
			
		}
		if(isUpdated){
			listMediaItems.clear();
			// Sort and filter come from MediaConfig at this moment, so the rebuilt list follows
			// the current settings.
			ArrayList<MediaItem> listDB = table.fetchAllRowsInAlbum(mAlbumID, MediaConfig.getInstance(mContext.getApplicationContext()).getItemSortType(),MediaConfig.getInstance(mContext.getApplicationContext()).getFilterType());	
			for (int i = 0; i < listDB.size(); i++) {
				listMediaItems.add(listDB.get(i));
			}
		}
		
		AlbumTable tableAlbum = DBManager.getInstance(mContext.getApplicationContext()).getAlbumTable();
		CategoryItem itemDB = tableAlbum.fetchRow(mAlbumID);
		
		// Copies the shared timestamp into the album row only when it is positive, then zeroes it
		// so a later call does not reuse it.
		if(hasNew && !isConnectionError && !isDBError && itemDB!=null) {
			itemDB.lastCheckUpdated = tableAlbum.lastUpdatedTimeTmp;
			if (itemDB.lastCheckUpdated>0) {
				tableAlbum.updateRow(itemDB);
				tableAlbum.lastUpdatedTimeTmp = 0;
			}
		}
		// An album that ends up with no items has its lastCheckUpdated reset to 0 in the table.
		if (listMediaItems.size()<1 && itemDB!=null) {
			itemDB.lastCheckUpdated = 0;
			tableAlbum.updateRow(itemDB);
			tableAlbum.lastUpdatedTimeTmp = 0;
		}

		return isConnectionError;
	}

	public interface IMediaItemUpdate {
		public void update();

		public void cancel();

		public void finish(boolean isUpdated, boolean isConnectionError);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterFace.cancel();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(mInterFace!=null)
			mInterFace.finish(isUpdated, result);
		
		// The refresh updates only the tables and calls no callback, so the list already handed to
		// finish does not show its changes.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				if(updateBackground){
					boolean isConnectionError = false;
					boolean isDBError = false;
					boolean hasNew = false;
					MediaTable table = DBManager.getInstance(mContext.getApplicationContext()).getMediaTable();
					MediaWebService serv = MediaWebService.getInstance(mContext);
					ArrayList<MediaItem> list = null;
					try{
						list = serv.getMediaList(mAlbumID);
					}catch(Exception e){
						isConnectionError = true;
					}
					
					if(list!=null){
						if(list.size()>0)
							hasNew = true;
						for (int i = 0; i < list.size(); i++) {
							MediaItem item = list.get(i);
							if(item.status.equalsIgnoreCase(MediaItem.STATUS_ACTIVE)){
								if (!table.checkRowExisted(item.id)) {
									boolean ret = table.createRow(item);
									if (!ret)
										isDBError = true;
								} else {
									boolean ret = table.updateRow(list.get(i));
									if (!ret)
										isDBError = true;
								}
							}else{
								if (table.checkRowExisted(item.id)) {
									boolean ret = table.deleteRow(item.id);
									if (!ret)
										isDBError = true;
								}
							}
						}
					}
					if(hasNew && !isConnectionError && !isDBError){
						AlbumTable tableAlbum = DBManager.getInstance(mContext.getApplicationContext()).getAlbumTable();
						CategoryItem itemDB = tableAlbum.fetchRow(mAlbumID);
						if (itemDB != null) {
							itemDB.lastCheckUpdated = tableAlbum.lastUpdatedTimeTmp;
							if (itemDB.lastCheckUpdated > 0) {
								tableAlbum.updateRow(itemDB);
								tableAlbum.lastUpdatedTimeTmp = 0;
							}
						}
					}
					
				}
			}
		};
		// A plain thread outside AsyncTask, so the refresh keeps running after the task has
		// finished.
		Thread th = new Thread(r);
		th.start();
	}

	@Override
	protected void onProgressUpdate(MediaItem... values) {
		super.onProgressUpdate();
		mInterFace.update();
	}

	public IMediaItemUpdate getInterFace() {
		return mInterFace;
	}

	public void setInterFace(IMediaItemUpdate mInterFace) {
		this.mInterFace = mInterFace;
	}

}
