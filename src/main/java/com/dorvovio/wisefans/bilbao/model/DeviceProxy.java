/*
 * Registers the device token through Transporter on a background thread, then on the UI thread
 * records success in session storage under IS_REGISTERED_DEVICE_TOKEN and broadcasts the outcome,
 * success or failure, via CommonUtilities.
 */
package com.dorvovio.wisefans.bilbao.model;

import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.model.push.CommonUtilities;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;

public class DeviceProxy {
	public void registerDeviceToken() {
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = Transporter.getInstance().registerDeviceToken();
				if (result) {					
					return Boolean.TRUE;
				}
				return Boolean.FALSE;				
			}
	
		
			@Override
			protected void onPostExecute(Boolean result) {
				// doInBackground returns only the Boolean.TRUE or Boolean.FALSE constants, so this
				// identity check matches a successful registration.
				if(result == Boolean.TRUE) {
					WKSessionStores.getIntance().saveBoolean("IS_REGISTERED_DEVICE_TOKEN", true);
				}
				CommonUtilities.sendRegisterStatus(WISeFansApp.getContext(), result);
				super.onPostExecute(result);
			}
		};		
		asyncTask.execute();
	}
}
