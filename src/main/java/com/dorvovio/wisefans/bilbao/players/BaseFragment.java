package com.dorvovio.wisefans.bilbao.players;

import java.util.Map;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

/**
 * Base of the app's screens in HomeActivity: progress dialogs, toasts and Flurry events.
 */
public class BaseFragment extends Fragment {
	/** Told (message 1) just before the app hands the user to another app. */
	public static Handler handler = new Handler(Looper.getMainLooper());

	protected FragmentActivity mActivity;
	/** True between onStop and the next onStart, so late results leave the views alone. */
	protected boolean isStop = false;
	private ProgressDialog progressDialog;

	@Override
	public void onStart() {
		super.onStart();
		isStop = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		isStop = true;
	}

	public void logEventFlurryAgent(String eventName, Map<String, String> params) {
		FlurryAgent.logEvent(eventName, params);
	}

	public void showProgressDialog(String message) {
		closeProgressDialog();
		progressDialog = ProgressDialog.show(getActivity(), null, message, true, false);
	}

	public void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showToastMassage(int resId) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToastMassage(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
