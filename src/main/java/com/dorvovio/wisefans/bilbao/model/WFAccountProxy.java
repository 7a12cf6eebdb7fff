/*
 * Holds the signed-in user as a lazily created singleton, restored from WKSessionStores keys when
 * the instance is built and written back by setCurrentUser. Login, social login, account linking
 * and registration each start a WFAccountTask whose first parameter names the action, with results
 * reported to the given AccountListener. logout drops the user and deletes the stored account
 * keys. The rest read and write single preference flags for first run, email verification and the
 * digital id.
 */
package com.dorvovio.wisefans.bilbao.model;

import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.model.task.AccountListener;
import com.dorvovio.wisefans.bilbao.model.task.WFAccountTask;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;
import com.dorvovio.wisefans.bilbao.util.WFLog;

public class WFAccountProxy {

	public static final String REGISTER_TASK = "REGISTER_TASK";
	public static final String SOCIAL_LOGIN_TASK = "SOCIAL_LOGIN_TASK";
	public static final String LINK_TW_TASK = "LINK_TW_TASK";
	public static final String LINK_FB_TASK = "LINK_FB_TASK";
	public static final String NORMAL_LOGIN_TASK = "NORMAL_LOGIN_TASK";
	public static final String LOGOUT_TASK = "LOGOUT_TASK";  
	/**
	 * Reset to true only by destroy in this class.
	 */
	public static boolean loggedFromStart = true;

	private static WFAccountProxy instance = null;
	private WFUser currentUser = null;
	
	public boolean userVerified = false;
	private WKSessionStores prefs = null;

	public static WFAccountProxy getInstance() {
		if (instance == null)
			instance = new WFAccountProxy();
		return instance;
	}
	
	/**
	 * Drops the instance so the next getInstance re-reads stored values; it does not call logout,
	 * so stored keys remain.
	 */
	public void destroy(){
		loggedFromStart = true;
		instance = null;
	}

	private WFAccountProxy() {
		prefs = WKSessionStores.getIntance();

		// init the current user
		String sessiontoken = prefs.getString("cid_session_token", "");
		String userId = prefs.getString("cid_user_id", "");
		String username = prefs.getString("cid_user_fullname", "");
		String email = prefs.getString("cid_user_email", "");
		String name = prefs.getString("cid_fullname", "");
		String avatar = prefs.getString("cid_avatar", "");
		
		// A user is restored only when both token and user id are non-empty; the other fields may
		// be empty strings.
		if (!sessiontoken.equals("") && !userId.equals("")) {
			this.currentUser = new WFUser();
			this.currentUser.userId = userId;
			this.currentUser.sessionToken = sessiontoken;
			this.currentUser.email = email;
			this.currentUser.username = username;
			this.currentUser.name = name;
			this.currentUser.avatar = avatar;
		}
	}

	public boolean isLoggedIn() {
		// True only when a user is loaded and its session token is non-empty.
		return (!getWFAccessToken().equals("") && this.currentUser != null);
	}

	public void login(String email, String pass, AccountListener l) {
		// Normal login passes no user object; email and password travel as task parameters.
		WFAccountTask task = new WFAccountTask(l, null);
		task.execute(new String[] { NORMAL_LOGIN_TASK, email, pass });
	}
	
	public void login(WFUser nu, AccountListener l) {
		WFAccountTask task = new WFAccountTask(l, nu);
		task.execute(new String[] { SOCIAL_LOGIN_TASK });
	}
	
	public void linkFB(WFUser nu, AccountListener l) {
		WFAccountTask task = new WFAccountTask(l, nu);
		task.execute(new String[] { LINK_FB_TASK });
	}
	
	public void linkTW(WFUser nu, AccountListener l) {
		WFAccountTask task = new WFAccountTask(l, nu);
		task.execute(new String[] { LINK_TW_TASK });
	}

	/**
	 * Deletes the account keys and the digital id, but keeps is_first_time.
	 */
	public void logout() {
		this.currentUser = null;
		if (prefs != null) {
			prefs.delete("cid_session_token");
			prefs.delete("cid_user_id");
			prefs.delete("cid_user_fullname");
			prefs.delete("cid_fullname");
			prefs.delete("digital_id");
			prefs.delete("cid_user_email");
			prefs.delete("cid_avatar");
			prefs.delete("cid_user_verified");
			prefs.delete("is_need_check_verified");
			
		}
	}

	public void register(WFUser cu, AccountListener l) {
		WFAccountTask task = new WFAccountTask(l, cu);
		task.execute(new String[] { REGISTER_TASK });

	}

	public WFUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(WFUser currentUser) {
		this.currentUser = currentUser;
		// currentUser must be non-null, as it is dereferenced for logging before being saved.
		WFLog.getInstance().logD("WFAccountProxy","setCurrentUser >> " + currentUser.name);
		
		if (prefs != null) {
			prefs.saveString("cid_session_token", currentUser.sessionToken);
			prefs.saveString("cid_user_id", currentUser.userId);
			prefs.saveString("cid_user_fullname", currentUser.username);
			prefs.saveString("cid_user_email", currentUser.email);
			prefs.saveString("cid_fullname", currentUser.name);
			
			// A null avatar leaves any previously stored avatar in place.
			if(currentUser.avatar != null)
				prefs.saveString("cid_avatar", currentUser.avatar);
		}
	}

	public String getWFAccessToken() {
		String token = "";
		if (this.currentUser != null){
			token = currentUser.sessionToken;
		}
		return token;
	}
	
	public String getWFUserId() {
		String token = "";
		if (this.currentUser != null){
			WFLog.getInstance().logD(currentUser.userId);
			token = currentUser.userId;
		}
		return token;
    }
	
	/**
	 * Returns the stored digital id only while a user is loaded; otherwise an empty string.
	 */
	public String getDigitalID() {
		String digitalID = "";
		if (this.currentUser != null){
			digitalID = prefs.getString("digital_id", "");
		}
		return digitalID;
	}
	
	public void saveDigitalID(String digitalID) {
		prefs.saveString("digital_id", digitalID);
	}
	
	public boolean isFirstTime() {
		// True until commitFirstTime(false) has been called.
		boolean firstTime = prefs.getBoolean("is_first_time", true);
		return firstTime;
	}
	
	public void commitFirstTime(boolean fist) {
		prefs.saveBoolean("is_first_time", fist);
	}
	
	public boolean isNeedToCheckEmailVerification() {
		boolean needToCheck = prefs.getBoolean("is_need_check_verified", false);
		return needToCheck;
	}
	
	public void commitNeedCheckEmailVerification(boolean need) {
		prefs.saveBoolean("is_need_check_verified", need);
	}
	
	public boolean isEmailVerified() {
		boolean verified = prefs.getBoolean("cid_user_verified", false);
		return verified;
	}
	
	public void commitEmailVerified(boolean verified) {
		prefs.saveBoolean("cid_user_verified", verified);
	}

}
