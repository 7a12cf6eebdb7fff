package com.dorvovio.wisefans.bilbao.model.task;

import org.json.JSONObject;

import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;

/**
 * Runs one account call on the app's server: params[0] is the task (WFAccountProxy's *_TASK
 * names); NORMAL_LOGIN_TASK also takes the email and the password. The server answers the
 * account with its session token, user id and digital id, which are stored as the current user
 * before the listener hears onSuccess; otherwise the listener gets the server's message.
 */
public class WFAccountTask extends AsyncTask<String, Void, Boolean> {

	private AccountListener listener;
	private WFUser user;
	private String digitalID;
	private String message;

	public WFAccountTask(AccountListener l, WFUser user) {
		this.listener = l;
		this.user = user;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Transporter transporter = Transporter.getInstance();
		String task = params[0];
		try {
			String answer;
			if (WFAccountProxy.NORMAL_LOGIN_TASK.equals(task)) {
				answer = transporter.post(Transporter.url("account/login"), "email", params[1], "password", params[2]);
			} else if (WFAccountProxy.REGISTER_TASK.equals(task)) {
				answer = transporter.post(Transporter.url("account/register"), "email", user.email,
						"password", user.password, "username", user.username, "name", user.name);
			} else if (WFAccountProxy.SOCIAL_LOGIN_TASK.equals(task)) {
				answer = transporter.post(Transporter.url("account/social_login"), "social_user_id", user.socialUserId,
						"social_token", user.FBToken, "token_expire", String.valueOf(user.FBTokenExpireDate),
						"email", user.email, "username", user.username, "name", user.name);
			} else {
				String path = WFAccountProxy.LINK_FB_TASK.equals(task) ? "account/link_fb" : "account/link_tw";
				answer = transporter.post(Transporter.url(path), "user_id", user.userId, "session_token", user.sessionToken,
						"social_user_id", user.socialUserId, "social_token", user.FBToken,
						"token_expire", String.valueOf(user.FBTokenExpireDate));
			}
			JSONObject json = new JSONObject(answer);
			user = new WFUser();
			user.userId = json.getString("user_id");
			user.sessionToken = json.getString("session_token");
			user.email = json.optString("email");
			user.username = json.optString("username");
			user.name = json.optString("name");
			user.avatar = json.optString("avatar");
			digitalID = json.optString("digital_id");
			return true;
		} catch (Exception e) {
			message = e.getMessage();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if (done) {
			WFAccountProxy.getInstance().setCurrentUser(user);
			WFAccountProxy.getInstance().saveDigitalID(digitalID);
			listener.onSuccess();
		} else {
			listener.onFail(message);
		}
	}
}
