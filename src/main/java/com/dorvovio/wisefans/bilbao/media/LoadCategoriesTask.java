/*
 * Syncs the album list from MediaWebService into the AlbumTable and refills the caller's
 * listCategories with the table's first 50 rows in the configured sort. Mode 0 pages through the
 * server 50 at a time. If the table already holds albums, mode 0 shows the cached rows before the
 * network request; otherwise it only inserts new rows. Any other mode makes a single unpaged
 * request. Progress is published so the caller's update runs on the UI thread with the
 * connection-error flag. The server's last-updated time advances only when neither a connection
 * error nor a database error occurred.
 */
package com.dorvovio.wisefans.bilbao.media;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.media.db.AlbumTable;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.provider.MediaWebService;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;

import java.util.ArrayList;

public class LoadCategoriesTask extends AsyncTask<Void, Boolean, Boolean> {
		private IUpdate mInterFace;
		/**
		 * The caller's list, cleared and refilled here from the background thread.
		 */
		private ArrayList<CategoryItem> listCategories;
		private Context mContext;
		private int mode;
		/**
		 * Server paging offset. It starts at 0, grows by 50 for each extra page, and decides
		 * whether the first page is read again at the end.
		 */
		private int offSet =0;
		/**
		 * Read once in the constructor, so a sort change made while the task runs does not apply
		 * to it.
		 */
		private int sortType;

		public LoadCategoriesTask(IUpdate inter,
				ArrayList<CategoryItem> list, Context context, int mode) {
			this.mInterFace = inter;
			this.listCategories = list;
			this.mContext = context;
			this.mode = mode;
			MediaConfig mediaConfig = MediaConfig.getInstance(mContext.getApplicationContext());
			sortType = mediaConfig.getAlbumSortType();
	
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isConnectionError = false;
			boolean isDBError = false;
			boolean hasNew = false;
			AlbumTable table = DBManager.getInstance(mContext).getAlbumTable();
			// The count of stored albums chooses the branch: refresh the existing cache, or fill
			// an empty table.
			if (mode == 0) {
				int coutRow = table.fetchPhotoCount();
				
				MediaWebService serv = MediaWebService.getInstance(mContext);
				ArrayList<CategoryItem> list = null;
				if(coutRow>=1){
					this.listCategories.clear();

					ArrayList<CategoryItem> listDB = table.fetchLimittedRows(0,50, sortType, false);
					for (int i = 0; i < listDB.size(); i++) {
						this.listCategories.add(listDB.get(i));
					}
					// Shows the cached rows before any network call, with the flag fixed at false
					// because no request has run yet.
					this.publishProgress(false);
					try{
						// Any exception from the request counts as a connection error and leaves
						// list null, which also skips the paging loop.
						list = serv.getCategoryList(50, offSet);
					}catch(Exception e){
						isConnectionError = true;
					}
					
					if(list!=null){
						// hasNew looks only at the first page; later pages do not change it.
						if(list.size()>0)
							hasNew = true;
						for (int i = 0; i < list.size(); i++) {
							CategoryItem item = list.get(i);
							// Active items are inserted or updated, deleted items are removed if
							// present, and any other status is ignored.
							if(item.status.equalsIgnoreCase("actived")){
								if (!table.checkRowExisted(item.id)) {
									boolean ret = table.createRow(item);
									if (!ret)
										isDBError = true;
								} else {
									boolean ret = table.updateRow(item);
									if (!ret)
										isDBError = true;
								}
							}else if(item.status.equalsIgnoreCase("deleted")){
								if (table.checkRowExisted(item.id)) {
									boolean ret = table.deleteRow(item.id);
									if (!ret)
										isDBError = true;
								}
							}
							
						}
					}
					

					// A full page of 50 means more may follow. For example, 120 albums are read at
					// offsets 0, 50 and 100, and the 20-item page ends the loop. Later pages update
					// the table, and listCategories is read again after them.
					while (!isConnectionError && list!=null && list.size() == 50) {

						// list is cleared before each request, so a failed request ends the loop
						// instead of processing the previous page again.
						list = null;
						offSet += 50;
						try{
							list = serv.getCategoryList(50, offSet);
						}catch(Exception e){
							isConnectionError = true;
						}
						if(list!=null){
							for (int i = 0; i < list.size(); i++) {
								CategoryItem item = list.get(i);
								if(item.status.equalsIgnoreCase("actived")){
									if (!table.checkRowExisted(item.id)) {
										boolean ret = table.createRow(item);
										if (!ret)
											isDBError = true;
									} else {
										boolean ret = table.updateRow(item);
										if (!ret)
											isDBError = true;
									}
								}else if(item.status.equalsIgnoreCase("deleted")){
									if (table.checkRowExisted(item.id)) {
										boolean ret = table.deleteRow(item.id);
										if (!ret)
											isDBError = true;
									}
								}
							}
						}
						
					}
					
					if(hasNew && !isConnectionError && !isDBError){
						serv.updateLastUpdatedTime();	
					}
					if (this.listCategories.size()<1) {
						serv.resetUpdatedTime();
					}
				}else{
					

					try{
						
						// Empty table: only active items that are not yet stored get inserted;
						// existing rows are not updated and deleted items are skipped.
						list= serv.getCategoryList(50, offSet);
					}catch(Exception e){
						isConnectionError = true;
					}
					
					if(list!=null){
						for (int i = 0; i < list.size(); i++) {
							CategoryItem item = list.get(i);
							if(item.status.equalsIgnoreCase("actived")){
								if (!table.checkRowExisted(item.id)) {
									boolean ret = table.createRow(item);
									if (!ret)
										isDBError = true;
								} 
							}
						}
						

						// The displayed list is rebuilt after the first page, before the remaining
						// pages are fetched, and again after them.
						this.listCategories.clear();
						ArrayList<CategoryItem> listDB = table.fetchLimittedRows(0,50, sortType, false);
						for (int i = 0; i < listDB.size(); i++) {
							this.listCategories.add(listDB.get(i));
						}
						
					}
					
		
					// Published even when the first request failed, so the caller sees the error
					// flag; in that case listCategories stays as the caller passed it.
					this.publishProgress(isConnectionError);
					// Same paging as the cached branch, but later pages only insert new active
					// rows.
					while (!isConnectionError && list!=null && list.size() == 50) {

						list = null;
						offSet += 50;
						try{
							list = serv.getCategoryList(50, offSet);
						}catch(Exception e){
							isConnectionError = true;
						}
						if(list!=null){
							for (int i = 0; i < list.size(); i++) {
								CategoryItem item = list.get(i);
								if(item.status.equalsIgnoreCase("actived")){
									if (!table.checkRowExisted(item.id)) {
										boolean ret = table.createRow(item);
										if (!ret)
											isDBError = true;
									}
								}
								
							}
						}
						
					}
					
					// Here success is judged by whether any album is shown, not by hasNew, because
					// a first fill has no earlier rows to compare with.
					if(this.listCategories.size()>0 && !isConnectionError && !isDBError){
						serv.updateLastUpdatedTime();
						
					}
					if (this.listCategories.size()<1) {
						serv.resetUpdatedTime();
					}
						
				}
				// Once later pages are stored, the shown first page is read again in the chosen
				// sort, so that load more goes on by offset from it.
				if (offSet > 0) {
					ArrayList<CategoryItem> listDB = table.fetchLimittedRows(0, 50, sortType, false);
					this.listCategories.clear();
					this.listCategories.addAll(listDB);
					this.publishProgress(isConnectionError);
				}

			} else {
				MediaWebService serv = MediaWebService.getInstance(mContext);
				ArrayList<CategoryItem> list = null;
				try{
					// The single request is made without paging arguments, so one response carries
					// every change.
					list = serv.getCategoryList();
				}catch(Exception e){
					isConnectionError = true;
				}
				if(list!=null){
					if(list.size()>0){
						hasNew = true;
						for (int i = 0; i < list.size(); i++) {
							CategoryItem item = list.get(i);
							if(item.status.equalsIgnoreCase("actived")){
								if (!table.checkRowExisted(item.id)) {
									boolean ret = table.createRow(item);
									if (!ret)
										isDBError = true;
								} else {
									boolean ret = table.updateRow(item);
									if (!ret)
										isDBError = true;
								}
							}else if(item.status.equalsIgnoreCase("deleted")){
								if (table.checkRowExisted(item.id)) {
									boolean ret = table.deleteRow(item.id);
									if (!ret)
										isDBError = true;
								}
							}
						}
					}
					
					// The list is rebuilt only when a response arrived; on a connection error the
					// caller's list is left untouched.
					this.listCategories.clear();
					ArrayList<CategoryItem> listDB = table.fetchLimittedRows(0,50, sortType, false);
					for (int i = 0; i < listDB.size(); i++) {
						this.listCategories.add(listDB.get(i));
					}
				}
				
				if(hasNew && !isConnectionError && !isDBError){
					serv.updateLastUpdatedTime();
				}
				if (this.listCategories.size()<1) {
					serv.resetUpdatedTime();
				}
				
				this.publishProgress(isConnectionError);
				
				
			}
			// onPostExecute does not forward this value; the caller gets the flag through update.
			return isConnectionError;
		}

		public interface IUpdate {
            void update(boolean isConnectionError);
            
			void cancel();

			/**
			 * This class never calls finish; completion is reported only through update.
			 */
			void finish(boolean hasNew, boolean isConnectionError);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mInterFace.cancel();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			super.onProgressUpdate(values);
			mInterFace.update(values[0]);
		}

		public IUpdate getInterFace() {
			return mInterFace;
		}

		public void setInterFace(IUpdate mInterFace) {
			this.mInterFace = mInterFace;
		}
		
	}
