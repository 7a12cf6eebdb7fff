/*
 * Each of the three ways in shows the loading dialog and ends in an AccountResult, which hides it.
 * The Facebook way first asks for read permission, then reads /me, then logs in with that social
 * user through WFAccountProxy. The Facebook UiHelper is given every lifecycle call and activity
 * result, as the Facebook login flow needs. The DigitalIDCreationNotificationActivity result
 * decides whether a registration ends with RESULT_OK.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.task.AccountListener;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;

/**
 * Signs the user in: with email and password, by registering a new account, or with Facebook.
 * Returns RESULT_OK once signed in; a new account first sees DigitalIDCreationNotificationActivity.
 */
public class SignUpActivity extends ActivityBase implements View.OnClickListener {
	/**
	 * Told apart in onActivityResult from the results that only the Facebook UiHelper handles.
	 */
	private static final int REQUEST_CODE_DIGITAL_ID = 1;

	private EditText edtEmail;
	private EditText edtPassword;
	private FacebookShare fbShare;

	/**
	 * Hides the progress, then closes with RESULT_OK (after the digital id notice for a new
	 * account), or shows the server's message.
	 */
	private class AccountResult implements AccountListener {
		/**
		 * True only for registration, which must pass the digital id notice before closing.
		 */
		private boolean registered;

		AccountResult(boolean registered) {
			this.registered = registered;
		}

		@Override
		public void onSuccess() {
			hideLoading();
			if (registered) {
				Intent i = new Intent(SignUpActivity.this, DigitalIDCreationNotificationActivity.class);
				startActivityForResult(i, REQUEST_CODE_DIGITAL_ID);
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		@Override
		public void onFail(String message) {
			hideLoading();
			Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_login_facebook).setOnClickListener(this);

		fbShare = new FacebookShare(this);
		fbShare.getUiHelper().onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The email is trimmed but the password is not, so spaces in a password are kept.
		String email = edtEmail.getText().toString().trim();
		String password = edtPassword.getText().toString();
		switch (v.getId()) {
		case R.id.btn_login:
			showLoading();
			WFAccountProxy.getInstance().login(email, password, new AccountResult(false));
			break;
		case R.id.btn_register:
			WFUser user = new WFUser();
			user.email = email;
			user.password = password;
			showLoading();
			WFAccountProxy.getInstance().register(user, new AccountResult(true));
			break;
		case R.id.btn_login_facebook:
			fbShare.requestReadPermission(new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// The dialog shows only once the permission step answers, not during
					// Facebook's own login UI.
					showLoading();
					loginWithFacebookUser();
				}
			});
			break;
		default:
			break;
		}
	}

	/** Reads the Facebook user (/me) and logs in with that account. */
	private void loginWithFacebookUser() {
		// Captured here because the callback reads the access token and expiry from it.
		final Session session = Session.getActiveSession();
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser graphUser, Response response) {
				// A failed /me request gives no user: the dialog is hidden, the user is told, and
				// no login is sent.
				if (graphUser == null) {
					hideLoading();
					Toast.makeText(SignUpActivity.this, R.string.msg_facebook_login_failed, Toast.LENGTH_LONG).show();
					return;
				}
				WFUser user = new WFUser();
				user.socialUserId = graphUser.getId();
				user.name = graphUser.getName();
				user.username = graphUser.getUsername();
				// The email is read from the raw map and may be absent; it is then sent as null.
				Object email = graphUser.asMap().get("email");
				user.email = email == null ? null : email.toString();
				user.FBToken = session.getAccessToken();
				// The expiry is sent as epoch milliseconds.
				user.FBTokenExpireDate = session.getExpirationDate().getTime();
				WFAccountProxy.getInstance().login(user, new AccountResult(false));
			}
		}).executeAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the UiHelper first, so a Facebook login can complete.
		fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
		// Any other result from the notice leaves the sign-up screen open.
		if (requestCode == REQUEST_CODE_DIGITAL_ID && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		fbShare.getUiHelper().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fbShare.getUiHelper().onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbShare.getUiHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fbShare.getUiHelper().onDestroy();
	}
}
