/*
 * Gives its subclasses one Flurry session per visible span (started in onStart, ended in onStop)
 * so logEventFlurryAgent calls fall inside a session. It holds at most one progress dialog at a
 * time; showLoading and hideLoading go through showProgressDialog and closeProgressDialog.
 * addHeaderDetail needs a layout with R.id.header_bar already set by setContentView.
 */
package com.dorvovio.wisefans.bilbao.app;

import java.util.Map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.util.ScreenUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.flurry.android.FlurryAgent;

/**
 * Base of the app's detail screens: the detail header, progress dialogs and Flurry events.
 */
public class ActivityBase extends FragmentActivity {
	static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/** Told (message 1) just before the app hands the user to another app. */
	public static Handler handler = new Handler(Looper.getMainLooper());

	protected ScreenUtil mScreenUtil;
	private ProgressDialog progressDialog;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/** Puts the detail header (back button and title) into R.id.header_bar. */
	public void addHeaderDetail() {
		// Made lazily so the header works even when a subclass has not set mScreenUtil itself.
		if (mScreenUtil == null) {
			mScreenUtil = new ScreenUtil(this);
		}
		LinearLayout headerBar = (LinearLayout) findViewById(R.id.header_bar);
		boolean tablet = Utils.isTablet(this);
		View header = LayoutInflater.from(this).inflate(
				tablet ? R.layout.header_detail_600dp : R.layout.header_detail_360dp, null);
		// The header is 94 dp tall on a tablet and 56 dp on a phone, turned into pixels by
		// ScreenUtil.
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) mScreenUtil.convertDpToPixel(tablet ? 94.0F : 56.0F)));
		// Each call appends one more header, so it is called once per layout.
		headerBar.addView(header);
	}

	public void logEventFlurryAgent(String eventName, Map<String, String> params) {
		FlurryAgent.logEvent(eventName, params);
	}

	public void showProgressDialog(String message) {
		// Closing first keeps only one dialog referenced; a replaced dialog would otherwise stay
		// on screen with nothing left to dismiss it.
		closeProgressDialog();
		// Indeterminate and not cancelable, so the Back key cannot remove it; only
		// closeProgressDialog does.
		progressDialog = ProgressDialog.show(this, null, message, true, false);
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a second close does nothing.
			progressDialog = null;
		}
	}

	public void showToastMassage(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastMassage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		showLoading(this);
	}

	public void hideLoading() {
		hideLoading(this);
	}

	/**
	 * Only the message text comes from the given activity; the dialog itself belongs to this one.
	 */
	public void showLoading(Activity activity) {
		showProgressDialog(activity.getString(R.string.msg_loading));
	}

	public void hideLoading(Activity activity) {
		closeProgressDialog();
	}
}
