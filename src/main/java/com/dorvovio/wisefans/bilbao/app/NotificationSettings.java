/*
 * Shows and edits the push-notification choices for matches, news and a social option tied to
 * favorite players, plus a notification sound list. On create, the cached match and news values
 * from the session store are shown at once. A server fetch of the news setting then runs, and when
 * it finishes it starts the match fetch; each fetch overwrites the cache and its toggle. The match
 * and news toggles only change in-memory flags, which are sent to the server together when the
 * user leaves the screen and they differ from the cache. The social toggle acts at once, and the
 * cache stores each flag as 1 for on and -1 for off.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.LoadPlayerListenter;
import com.dorvovio.wisefans.bilbao.players.SelectFavoriteActivity;
import com.dorvovio.wisefans.bilbao.util.NetworkUtil;
import com.dorvovio.wisefans.bilbao.util.ScreenUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.Vector;

public class NotificationSettings extends PreferenceActivity implements LoadPlayerListenter {
	
	/**
	 * Its onPostExecute starts the match fetch, so the two server reads run one after the other
	 * under one loading dialog, which the match task hides.
	 */
	class PushNewsSettingLoadFromServerTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.please_wait));
			mToggleBtnNews.setEnabled(false);
		}

		@Override
		protected String doInBackground(Integer... params) {
			String newsSetting = Transporter.getInstance().getPushNewsSettings();
			// Only an exact "disable" turns news off; "enable", null or any other reply all count
			// as on.
			if ("disable".equals(newsSetting)) {
				mNewsValue = false;
			} else {
				// default is on.
				mNewsValue = true;
			}
			// The cache is written on the worker thread, before onPostExecute moves the toggle to
			// the same value.
			stores.saveInt(PUSH_NEWS_SETTINGS, mNewsValue==true?1:-1);

			return newsSetting;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mToggleBtnNews.setEnabled(true);
			// setChecked fires the news listener, which writes the same value back into
			// mNewsValue.
			mToggleBtnNews.setChecked(mNewsValue);
			
			// Started here rather than in onCreate so the match fetch begins only after the news
			// fetch has finished.
			getPushMatchSetting();	
		}

	}

	/**
	 * Update push settings on server.
	 */
	class UpdateAllSettings extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(getString(R.string.updating_push_settings));
		}

		@Override
		protected String doInBackground(Integer... params) {
                // Both flags go in one request even when only one of them changed.
                String matchStatus = mMatchesValue?"enable":"disable";
                String newsStatus = mNewsValue?"enable":"disable";
                
                String result = Transporter.getInstance().updatePushSettings(
                        WebServiceConfig.getServerUrl() + "push/wfpushsetting?os_name=Android",
                        "match", matchStatus, "news", newsStatus);
                
				return result;
		}

		@Override
		protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	    	hideLoadingDialog();
	    	
			if (stores == null) {
				stores = WKSessionStores.getIntance();
			}
	    	
	    	// The cache is updated only on an exact "success"; otherwise it keeps the old server
	    	// state and the next visit shows that until the fetches refresh it.
	    	if (!"success".equals(result)) {
				Toast.makeText(NotificationSettings.this,
						getString(R.string.change_status_push_Settings_failed),
						Toast.LENGTH_SHORT).show();
			} else {
	        	stores.saveInt(PUSH_MATCHES_SETTINGS, mMatchesValue==true?1:-1);
	        	stores.saveInt(PUSH_NEWS_SETTINGS, mNewsValue==true?1:-1);
				Toast.makeText(NotificationSettings.this,
						getString(R.string.change_status_push_Settings_success),
						Toast.LENGTH_SHORT).show();
			}
	    	
        	// The screen closes whatever the result, because onBackPressed left finishing to this
        	// task.
        	NotificationSettings.this.finish();
		}
	}

	/**
	 * Request code that onActivityResult matches to know the favorite picker has returned.
	 */
	private static final int REQUEST_ADD_FAVOURITE = 111;

	private final String EVENT_NAME = "NotificationSettings";
	private PlayerProxy playerProxy;

	private CharSequence[] mSoundPrefEntries;
	private ScreenUtil mScreenUtil;

	private Vector<PlayerVO> mBackupList;

	private ProgressDialog mLoadingDialog;

	/**
	 * Session-store keys; a stored 1 means on, and -1 or a missing value (getInt default -1) reads
	 * as off.
	 */
	private static final String PUSH_MATCHES_SETTINGS = "PUSH_MATCHES_SETTINGS";
	private static final String PUSH_NEWS_SETTINGS = "PUSH_NEWS_SETTINGS";
	private boolean mMatchesValue;
	private boolean mNewsValue;
	private boolean mSocialValue;

	private ToggleButton mToggleBtnSocial;

	private ToggleButton mToggleBtnMatches;

	private ToggleButton mToggleBtnNews;

	private WKSessionStores stores;

	private ViewGroup mLayoutPushSettings;

	/**
	 * One-shot flag set just before a programmatic setChecked on the social toggle, so its
	 * listener skips that change and clears the flag instead of calling updateSocial.
	 */
	private boolean mIsDataLoaded = false;

	/**
	 * Inflates the tablet or phone header and appends it to the header bar, with a height of 94dp
	 * on tablets and 56dp otherwise, converted to pixels.
	 */
	public void addHeaderDetail() {

		if (mScreenUtil == null) {
			mScreenUtil = new ScreenUtil(this);
		}

		LinearLayout rlHeader = (LinearLayout) findViewById(R.id.header_bar);

		View header;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		if (Utils.isTablet(this)) {
			header = inflater.inflate(R.layout.header_detail_600dp, null);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) mScreenUtil.convertDpToPixel(94.0F)));
		} else {
			header = inflater.inflate(R.layout.header_detail_360dp, null);
			header.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) mScreenUtil.convertDpToPixel(56.0F)));
		}

		rlHeader.addView(header);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_setting);
		addPreferencesFromResource(R.xml.notification_settings);
		// Must follow addPreferencesFromResource, since it looks up the sound preference by key.
		setUpListPreferenceFontSize();

		addHeaderDetail();

		stores = WKSessionStores.getIntance();

		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(R.string.setting_notification);
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mLayoutPushSettings = (ViewGroup) findViewById(R.id.layout_container);
		mLayoutPushSettings.setVisibility(View.VISIBLE);

		mToggleBtnMatches = (ToggleButton) findViewById(R.id.toggleBtnMatches);
		mToggleBtnMatches
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the in-memory flag changes; onBackPressed decides whether to send
						// it.
						mMatchesValue = isChecked;

					}
				});

		mToggleBtnNews = (ToggleButton) findViewById(R.id.toggleBtnNews);
		mToggleBtnNews
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mNewsValue = isChecked;
					}
				});

		mToggleBtnSocial = (ToggleButton) findViewById(R.id.toggleBtnSocial);
		mToggleBtnSocial
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The change came from code, not the user, so it is consumed without
						// touching favorites.
						if (mIsDataLoaded) {
							mIsDataLoaded = false;
							return;
						}
						
						if (!Utils
								.checkNetworkAvailable(getApplicationContext())) {
							Toast.makeText(
									NotificationSettings.this,
									getString(R.string.msg_no_network),
									Toast.LENGTH_SHORT).show();
							// With no network the toggle is set back to its state before the tap.
							mToggleBtnSocial.setChecked(isChecked ? false : true);
							return;
						}

						updateSocial(isChecked);
					}

				});
				
			// Starts the news-then-match fetch chain; the social state is resolved separately from
			// the favorite list.
			getPushNewsSetting();
			getPushPlayerSetting();
	}
	
	/**
	 * With no cached favorites the proxy loads local players and this activity, as its
	 * LoadPlayerListenter, gets onDataLoaded; otherwise onDataLoaded runs at once on the cache.
	 */
	public void getPushPlayerSetting(){
		Vector<PlayerVO> list = PlayerProxy.getFavoriteList();
		
		// Created on both branches because updateSocial also uses playerProxy.
		playerProxy = new PlayerProxy(this, this);

		if (list == null || list.size() == 0) {
			if (playerProxy != null) {
				playerProxy.startGetLocalPlayer();
			}
		}else{
			onDataLoaded();
		}
	}
	
	public void getPushMatchSetting(){
		int matchSavedSetting = stores.getInt(PUSH_MATCHES_SETTINGS, -1);
	
		if (matchSavedSetting == 1) {
			mMatchesValue = true;
		} else {
			mMatchesValue = false;
		}
		// Shows the cached value while the server fetch runs; the task disables the toggle until
		// it has the reply.
		mToggleBtnMatches.setChecked(mMatchesValue);
		
		new PushMatchSettingLoadFromServerTask().execute();
	}
	
	private void getPushNewsSetting(){
		int newsSavedSetting = stores.getInt(PUSH_NEWS_SETTINGS, -1);
	
		if (newsSavedSetting == 1) {
			mNewsValue = true;
		} else {
			mNewsValue = false;
		}
		mToggleBtnNews.setChecked(mNewsValue);
		
		new PushNewsSettingLoadFromServerTask().execute();
	}

	/**
	 * Sets fixed entry values on the sound list, picks the first as default when none is saved,
	 * shows the chosen entry's label as summary, and keeps the labels for the change listener.
	 */
	private void setUpListPreferenceFontSize() {

		ListPreference list_preference_sound = (ListPreference) findPreference("list_preference_sound");
		// entry values
		CharSequence[] sound_entry_values = { "2131099652", "2131099648", "2131099653",
				"2131099654", "2131099658" };
		list_preference_sound.setEntryValues(sound_entry_values);
		// sets the current value as either the default value
		// (or the explicity set value by the user))
		if (list_preference_sound.getValue() == null)
			list_preference_sound.setValue(sound_entry_values[0].toString()); // set the default value
		list_preference_sound
				.setOnPreferenceChangeListener(new OnSoundPrefChangeListener());
		// set the current summary - this summary will be displayed under the
		// item name in the settings
		list_preference_sound.setSummary(list_preference_sound.getEntry());
		mSoundPrefEntries = list_preference_sound.getEntries();
	}

	/**
	 * Resets the notification preferences to their default values.
	 * 
	 */
	public void resetNotificationPrefs(View v) {
		// Removes the four notification keys, commits, then setDefaultValues with readAgain true
		// writes the XML defaults back.
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();

		editor.remove("list_preference_sound");
		editor.remove("checkbox_preference_alert");
		editor.remove("checkbox_preference_inapp_vibrate");
		editor.remove("checkbox_preference_inapp_sound");

		editor.commit();
		PreferenceManager.setDefaultValues(this, R.xml.notification_settings,
				true);
		// Clearing the screen before re-adding the XML keeps the preferences from appearing twice,
		// and the rebuilt widgets show the restored defaults.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.notification_settings);
		setUpListPreferenceFontSize();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent(EVENT_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// A change exists when the cached value (1 or -1) disagrees with the current flag, e.g.
		// cache 1 and mMatchesValue false.
		int matchSavedSetting = stores.getInt(PUSH_MATCHES_SETTINGS, -1);
		int newsSavedSetting = stores.getInt(PUSH_NEWS_SETTINGS, -1);
		// Offline, the screen closes without sending, so unsent toggle changes are dropped.
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			Toast.makeText(this,
					getString(R.string.pls_enable_internet_to_update_push_settings),
					Toast.LENGTH_SHORT).show();
			
			super.onBackPressed();
			return;
		} else if (((matchSavedSetting == 1 && mMatchesValue == false)
				|| (matchSavedSetting == -1 && mMatchesValue == true) ||
				((newsSavedSetting == 1 && mNewsValue == false)
				|| (newsSavedSetting == -1 && mNewsValue == true)))) {
			// super.onBackPressed is not called; UpdateAllSettings finishes the activity after the
			// request.
			new UpdateAllSettings().execute();
		} else {
			super.onBackPressed();
		}
	}

	public void showLoadingDialog(String content) {

		// Only one dialog is shown at a time; while one is visible a later call, with its
		// different text, does nothing.
		if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
			mLoadingDialog = ProgressDialog.show(this, "", content, true, false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingDialog.setCancelable(false);
		}

	}

	public void hideLoadingDialog() {

		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

	}

	/**
	 * onDataLoaded reads "push_social" back when there are no favorites.
	 */
	private void saveSocialValue(final boolean status) {
		mSocialValue = status;
		stores.saveBoolean("push_social", mSocialValue);
	}

	/**
	 * Turning off backs up and removes every cached favorite, then syncs with the server; turning
	 * on opens the favorite picker, whose cancel is handled in onActivityResult.
	 */
	public void updateSocial(final boolean status) {
		if (!status) {
			Vector<PlayerVO> list = PlayerProxy.getFavoriteList();
			// Copies are kept so the favorites can be restored if the server update fails. With
			// no favorites cached there is nothing to restore.
			mBackupList = new Vector<PlayerVO>();
			if (list != null) {
				for (PlayerVO playerVO : list) {
					try {
						// A player whose clone fails is logged and left out of the backup, so a
						// failed sync will not restore it.
						mBackupList.add(playerVO.clone());
					} catch (CloneNotSupportedException e) {
						Log.e(NotificationSettings.class.getSimpleName(),
								e.getMessage());
					}
				}

				int i = 0;
				while (list.size() > 0) {
					PlayerVO playerVO = list.get(i);
					playerProxy.removeFavorite(playerVO , true);
				}
			}

			showLoadingDialog(getString(R.string.please_wait));
			// The dialog stays up until the proxy reports complete or fail; only success stores
			// the new social value.
			playerProxy.updateFavoriteChange(true, new SelectFavoriteActivity.UpdateListener() {

				@Override
				public void onComplete() {
					hideLoadingDialog();
					saveSocialValue(status);
				}

				@Override
				public void onfail() {
					hideLoadingDialog();

					// Only backed-up players with is_favorite equal to 1 are added back.
					for (PlayerVO playerVO : mBackupList) {
						if (playerVO.is_favorite == 1) {
							playerProxy.addFavorite(playerVO);
						}
					}

					// Set before the revert so the listener consumes it and no second update
					// starts.
					mIsDataLoaded = true;
					mToggleBtnSocial.setChecked(status ? false : true);
					Toast.makeText(
							NotificationSettings.this,
							getString(R.string.change_status_push_Settings_failed),
							Toast.LENGTH_SHORT).show();
				}

			});
		} else {
			Intent intent = new Intent(NotificationSettings.this,
					SelectFavoriteActivity.class);
			startActivityForResult(intent, REQUEST_ADD_FAVOURITE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_ADD_FAVOURITE == requestCode) {
			// A cancelled picker turns the toggle back off, and the flag stops that change from
			// running updateSocial(false); other results leave it on.
			if (resultCode == RESULT_CANCELED) {
				mIsDataLoaded = true;
				mToggleBtnSocial.setChecked(false);
			}
		}
	}

	private class OnSoundPrefChangeListener implements
			Preference.OnPreferenceChangeListener {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Maps the new value to its index and shows that entry's label; returning true lets
			// the preference save the value.
			int index = ((ListPreference) preference)
					.findIndexOfValue(newValue.toString());
			CharSequence entry = mSoundPrefEntries[index];
			preference.setSummary(entry);
			return true;

		}
	}

	@Override
	public void onDataLoaded() {

		Vector<PlayerVO> list = PlayerProxy.getFavoriteList();

		if (list == null || list.size() == 0) {
			mSocialValue = false;
			
			boolean currSocial = stores.getBoolean("push_social", false);
			if (currSocial) {
				mSocialValue = true;
			}
		} else {
			mSocialValue = true;
		}

		if (mSocialValue) {
			// Set only when turning on, so the listener ignores the change this setChecked causes
			// instead of opening the picker.
			mIsDataLoaded = true;
		}
		
		mToggleBtnSocial.setEnabled(true);
		mToggleBtnSocial.setChecked(mSocialValue);
	}

	@Override
	public void onDataLoadFail() {

	}

	class PushMatchSettingLoadFromServerTask extends
			AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mToggleBtnMatches.setEnabled(false);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Only an exact "enable" turns matches on; null or any other reply means off, the
			// reverse of the news default.
			String matchSetting = Transporter.getInstance().getPushMatchesSettings();
			if ("enable".equals(matchSetting)) {
				mMatchesValue = true;
			} else {
				mMatchesValue = false;
			}
			stores.saveInt(PUSH_MATCHES_SETTINGS, mMatchesValue==true?1:-1);

			return matchSetting;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Hides the dialog that the news task showed at the start of the chain.
			hideLoadingDialog();
			mToggleBtnMatches.setEnabled(true);
			mToggleBtnMatches.setChecked(mMatchesValue);
		}

	}

	@Override
	public void onPlayerLoadLocalError() {

	}

}
