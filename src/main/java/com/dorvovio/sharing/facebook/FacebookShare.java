/*
 * Wraps the Facebook Android SDK's Session and Request API so an Activity or support Fragment can
 * post wall messages, photos, comments and likes. Each public action first checks
 * hasPublishPermission; with it, the action runs a Graph request or shows a ShareAppViaFBDialog.
 * Without it, the action stores its arguments in postParams, records a PendingAction and starts a
 * login or permission request. The SDK reports back through changePermissionCallback into
 * onSessionStateChange, which replays the stored action through handlePendingAction.
 * pendingAction, postParams, requestListener and mPostMessage are shared instance state, so an
 * action started before an earlier login finishes replaces the earlier action.
 */
package com.dorvovio.sharing.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.FacebookError;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.dorvovio.sharing.IShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.ActivityBase;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.task.AccountListener;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;
import com.dorvovio.wisefans.bilbao.players.BaseFragment;
import com.dorvovio.wisefans.bilbao.sosie.model.FriendImageItem;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShare implements IShare {

	/**
	 * Requested whenever a session is opened for reading; hasReadPermission accepts either entry
	 * as proof of read access.
	 */
	public static final String[] FACEBOOK_READ_PERMISSIONS = {
		"public_profile",
		"email"
	};

	/**
	 * Requested on every publish login, but hasPublishPermission tests only for "publish_actions",
	 * so a session granted just the second entry still counts as lacking publish rights.
	 */
	public static final String[] FACEBOOK_PUBLISH_PERMISSIONS = {
		"publish_actions", "publish_stream"
	};

	/**
	 * Default link for wall posts; SHARE_MEDIA_LINK posts and shareItem also pass it explicitly.
	 */
	private static final String FB_REGISTER_LINK = "https://www.fanshare.example";

	/**
	 * Default picture URL, copied into each ShareAppViaFBDialog's picturePath when no other
	 * picture is given.
	 */
	private static final String FB_REGISTER_PICTURE_PATH = "http://cdn.fanshare.example/uploads/app-icon.png";

	/**
	 * Filled from a string resource in both constructors; dialog field initializers copy it, so
	 * only dialogs built after construction see the text.
	 */
	private String FB_REGISTER_FULL_DESCRIPTION;

	/**
	 * Filled from a string resource in both constructors and used as the post's "name" for default
	 * and media-link wall posts.
	 */
	private String FB_REGISTER_APP_NAME;

	/**
	 * Enum to hold pending action of facebook login
	 */
	private enum PendingAction {
		/**
		 * handlePendingAction resets the field to NONE before dispatching, and
		 * onSessionStateChange replays nothing while it is NONE.
		 */
		NONE,
		POST_PHOTO,
		POST_FEED,
		POST_COMMENT,
		POST_LIKE_POST,
		POST_UNLIKE_POST,
		POST_LIKE_COMMENT,
		POST_UNLIKE_COMMENT,
		SHARE_MEDIA_LINK,
		SHARE_APP,
		REQUEST_PUBLISH_PERMISSION,
		REQUEST_READ_PERMISSION,
		GET_USER_INFO
	}

	/**
	 * Callback pair for a Facebook-based registration: onCompleted carries the access token,
	 * profile name and id, email, account name and token expiry, while onError carries a message.
	 */
	public interface RegisterWithFacebookListener {
		public void onCompleted(String accessToken, String fbName, String fbId, String email, String accountName, long expireDate);
		public void onError(String error);
	}

	/**
	 * Dialog to post a message (with link, picture, name, description) or a photo to the Facebook wall
	 */
	public class ShareAppViaFBDialog extends Dialog implements View.OnClickListener {

		/**
		 * Selects the post_fb_message layout, a wall post through me/feed via shareAppToWall.
		 */
		public static final int WALL_POST = 0;

		/**
		 * Selects the post_fb_photo layout, an upload to me/photos via doPostPhotoToWall.
		 */
		public static final int PHOTO_POST = 1;

		/**
		 * Set again by each constructor, so the initializer only matters if a constructor is added
		 * that skips it.
		 */
		private int shareType = WALL_POST;

		private EditText messageTextBox;

		/**
		 * These four initializers run when the dialog is built and read the outer instance's
		 * current defaults; the five-argument constructor then overwrites them.
		 */
		private String picturePath = FB_REGISTER_PICTURE_PATH;

		private String link = FB_REGISTER_LINK;

		private String appName = FB_REGISTER_APP_NAME;

		private String description = FB_REGISTER_FULL_DESCRIPTION;

		private Context mContext;
		private ImageView imvPostPhoto;
		/**
		 * Only set by the photo constructor; the wall-post layout never reads it.
		 */
		private Bitmap bitmap;

		/**
		 * Wall post with the default picture, link, name and description; onCreate fills the
		 * message box from mPostMessage, so callers set that field first.
		 */
		public ShareAppViaFBDialog(Context context) {
			super(context);
            shareType = WALL_POST;
			mContext = context;
		}

		/**
		 * Besides its own fields, this constructor replaces the outer requestListener, which
		 * onClick later hands to doPostPhotoToWall. msg lands in description; the caption actually
		 * sent is whatever the message box holds when Post is tapped.
		 */
		public ShareAppViaFBDialog(Context context, Bitmap photo, String msg, Request.Callback Listener) {
			super(context);
            shareType = PHOTO_POST;
			
			description = msg;
			bitmap = photo;
			requestListener = Listener;
			
			mContext = context;
		}

		/**
		 * Wall post with caller-chosen picture, link, name and description; shareItem and the
		 * SHARE_MEDIA_LINK replay pass the media thumbnail URL as the picture.
		 */
		public ShareAppViaFBDialog(Context context, String picturePath, String link, String appName, String description) {
			super(context);
            shareType = WALL_POST;
			
			this.picturePath = picturePath;
			this.link = link;
			this.appName = appName;
			this.description = description;
			mContext = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Android requires window features to be requested before setContentView, so this call
			// must stay ahead of both inflate branches.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (shareType == WALL_POST) {
				View contentView = getLayoutInflater().inflate(R.layout.post_fb_message, null);
				setContentView(contentView);
				// Only the wall-post layout is stretched; the photo layout keeps the default
				// dialog size.
				setSizeDialog();
				findViewById(R.id.btnCancel).setOnClickListener(this);
				findViewById(R.id.btnPost).setOnClickListener(this);
				messageTextBox = (EditText) findViewById(R.id.editTextMessage);
				messageTextBox.setHint(R.string.share_text_hint);
				// A message handed to post(msg) stands in the box, where Post reads it back.
				messageTextBox.setText(mPostMessage);
			} else {
				View contentView = getLayoutInflater().inflate(R.layout.post_fb_photo, null);
				setContentView(contentView);
				findViewById(R.id.btnCancel).setOnClickListener(this);
				findViewById(R.id.btnPost).setOnClickListener(this);
				messageTextBox = (EditText) findViewById(R.id.editTextMessage);
				messageTextBox.setHint(R.string.share_text_hint);
				imvPostPhoto = (ImageView) findViewById(R.id.imv_photo);
				imvPostPhoto.setImageBitmap(bitmap);
			}
		}

		/**
		 * Pins the dialog to the top-left at full screen width and 96% of screen height.
		 * Multiplying before dividing keeps integer precision: 1920 px tall gives 96 * 1920 / 100
		 * = 184320 / 100 = 1843 px.
		 */
		public void setSizeDialog() {
			DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
			WindowManager.LayoutParams w = this.getWindow().getAttributes();
			w.x = 0;
			w.height = 96 * displayMetrics.heightPixels / 100;
			w.width = displayMetrics.widthPixels;
			w.y = 0;
			this.getWindow().setAttributes(w);
		}

		/**
		 * Post copies the box text into the outer mPostMessage before sending, and shows a
		 * progress dialog that only the request callback closes. Cancel just dismisses without
		 * touching pending state.
		 */
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnCancel:
				this.dismiss();
				break;
			case R.id.btnPost:
				if (shareType == PHOTO_POST) {
					mPostMessage = messageTextBox.getText().toString();
					showProgressDialog(mParent.getString(R.string.sending));
					doPostPhotoToWall(bitmap, mPostMessage, requestListener);
				} else {
					mPostMessage = messageTextBox.getText().toString();
					showProgressDialog(mParent.getString(R.string.processing_data));
					postToWall();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Goes through shareAppToWall rather than postToFB so that, if publish permission has
		 * lapsed, the post is stored and replayed as SHARE_APP after login.
		 */
		private void postToWall() {
			shareAppToWall(mPostMessage, picturePath, link, appName, description, new ShareAppViaFBRequestListener(this));
		}

	}

	/**
	 * Listener for wall post request
	 */
	private class ShareAppViaFBRequestListener implements Request.Callback {

		/**
		 * The dialog that started the post; it is dismissed only on success, so on failure the
		 * user can edit and retry.
		 */
		private ShareAppViaFBDialog sharingDlg;

		public ShareAppViaFBRequestListener(ShareAppViaFBDialog sharingDlg) {
			this.sharingDlg = sharingDlg;
		}

		/**
		 * Closes the progress dialog on the callback's thread, then moves to the UI thread for
		 * toasts and dismissal. If the error's user-action message id doesn't resolve, getString
		 * throws, the catch swallows it and the generic share_failed toast is shown instead.
		 */
		@Override
		public void onCompleted(final Response response) {
			
			closeProgressDialog();
			
			mParent.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FacebookRequestError error = response.getError();
					if (error != null) {
						try {
							String msg = mParent.getString(error.getUserActionMessageId());
							if (msg != null) {
								showToastMassage(mParent.getString(R.string.share_failed) + "\n" + msg);
								return;
							}
						} catch (Exception e) {}

						showToastMassage(R.string.share_failed);

					} else {
						// post fb success
						sharingDlg.dismiss();
						Toast.makeText(mParent, R.string.share_success, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * The host Activity, used for string lookups, toasts, progress dialogs and every
	 * Activity-based session request.
	 */
	private Activity mParent;
	/**
	 * Set by sendLikePost and the ActivityBase overload of sendPostComment; the POST_LIKE_POST and
	 * POST_UNLIKE_POST replays call it without a null check, so those entry points must run first.
	 */
	private ActivityBase mActivityController;
	/**
	 * Set by sendLikeComment and the BaseFragment overload of sendPostComment; the comment-like
	 * replays use it unconditionally.
	 */
	private BaseFragment mFragmentController;
	/**
	 * The action to replay once login or permission grant completes; only one is held at a time.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private UiLifecycleHelper uiHelper;
	/**
	 * Shared by post(), the dialog's message box and onClick: post() writes it, onCreate shows it
	 * and Post reads the edited text back into it.
	 */
	private String mPostMessage;
	/**
	 * Thumbnail URL saved by shareItem and used as the picture when SHARE_MEDIA_LINK is replayed.
	 */
	private String mPostMediaLink = "";
	/**
	 * The listener replayed actions report to. Login helpers overwrite it only with non-null
	 * values. The comment and like replays cast it to UserActionRequestListener, so a different
	 * callback type stored here would fail at the cast.
	 */
	private Request.Callback requestListener;
	private ProgressDialog loadingProgress = null;
	private String TAG = FacebookShare.class.getName();
	/**
	 * Arguments for the pending action, keyed per action: "msg" for photos, "postId"/"commentText"
	 * for comments, "objectId" for likes, five keys for SHARE_APP and "fb_media_item_description"
	 * for media links.
	 */
	private Bundle postParams = new Bundle();
	/**
	 * mFragment stays null here, so every login goes through the Activity-based requests.
	 */
	public FacebookShare(Activity parent) {
		FB_REGISTER_FULL_DESCRIPTION = parent.getString(R.string.fb_register_description);
		FB_REGISTER_APP_NAME = parent.getString(R.string.fb_register_app_name);
		mParent = parent;
		uiHelper = new UiLifecycleHelper(mParent, changePermissionCallback);
	}
	/**
	 * The fragment must already be attached, since getActivity() is dereferenced for string
	 * lookups. The mFragment = null initializer runs before this body, so this assignment
	 * survives.
	 */
	public FacebookShare(Fragment parent) {
		mFragment = parent;
		mParent = mFragment.getActivity();
		FB_REGISTER_FULL_DESCRIPTION = mParent.getString(R.string.fb_register_description);
		FB_REGISTER_APP_NAME = mParent.getString(R.string.fb_register_app_name);
		uiHelper = new UiLifecycleHelper(mFragment.getActivity(), changePermissionCallback);
	}

	/**
	 * Builds a fresh session and makes it the active one before opening, so later getActiveSession
	 * calls see it while the publish login is still in progress.
	 */
	public static void openActiveSessionForPublish(Activity activity, Session.StatusCallback callback, String[] list_perms) {
		Session session = new Session.Builder(activity).build();
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		Session.setActiveSession(session);
		openRequest.setPermissions(Arrays.asList(list_perms));
		openRequest.setCallback(callback);
		session.openForPublish(openRequest);
	}

	/**
	 * Same as openActiveSessionForPublish, but the OpenRequest is built from the fragment, so the
	 * login is started from and reported to the fragment.
	 */
	public static void openActiveSessionForPublishFragment(Fragment parent, Session.StatusCallback callback, String[] list_perms) {
		Session session = new Session.Builder(parent.getActivity()).build();
		Session.OpenRequest openRequest = new Session.OpenRequest(parent);
		Session.setActiveSession(session);
		openRequest.setPermissions(Arrays.asList(list_perms));
		openRequest.setCallback(callback);
		session.openForPublish(openRequest);
	}

	/**
	 * Replaces any active session with a new one opened for the read permissions; callback
	 * receives each state change.
	 */
	public static void openActiveSessionForRead(Activity activity, Session.StatusCallback callback) {
		Session session = new Session(activity);
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
		openRequest.setCallback(callback);
		Session.setActiveSession(session);
		session.openForRead(openRequest);
	}

	/**
	 * Fragment form of the read login; the session is built from the fragment's activity, but the
	 * request is started from the fragment.
	 */
	public static void openActiveSessionForRead(Fragment fragment, Session.StatusCallback callback) {
		Session session = new Session.Builder(fragment.getActivity()).build();
		Session.OpenRequest openRequest = new Session.OpenRequest(fragment);
		openRequest.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
		openRequest.setCallback(callback);
		Session.setActiveSession(session);
		session.openForRead(openRequest);
	}

	/**
	 * Chooses how to get publish rights from the active session's state. CREATED_TOKEN_LOADED
	 * reopens the cached token for publishing. A created but unopened session is first opened for
	 * read; when it opens, onSessionStateChange finds no publish permission and calls here again,
	 * this time reaching the final branch. A closed or missing session gets a new publish login,
	 * and an open one asks for extra publish permissions, which later arrive as
	 * OPENED_TOKEN_UPDATED.
	 */
	private void showLoginDialog(Request.Callback requestListener) {
        // Sends message code 1 to the shared ActivityBase.handler before any session work, on
        // every call including re-entries from onSessionStateChange.
        Message msgObj = ActivityBase.handler.obtainMessage();
        msgObj.what = 1;
        ActivityBase.handler.sendMessage(msgObj);

        Session session = Session.getActiveSession();
		// The null check lets the re-entry from onSessionStateChange pass null without losing the
		// listener given by the original caller.
		if (requestListener != null) {
			this.requestListener = requestListener;
		}                       
		if (session != null) {            
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				WFLog.getInstance().logD(TAG, "CREATED_TOKEN_LOADED >> openForRead "+session);
				session.openForPublish(new Session.OpenRequest(mParent)
						.setPermissions(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS))
						.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK));
			} else if (!session.isClosed() && !session.isOpened()) {

    			WFLog.getInstance().logD(TAG, "!session.isClosed() && !session.isOpened() >> openForRead "+session);
    			session.openForRead(new Session.OpenRequest(mParent)
    			.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS))
    			.setCallback(changePermissionCallback));
    		} else if (session.isClosed()) {

    			WFLog.getInstance().logD(TAG, "session.isClose() >> openActiveSession "+session);
    			openActiveSessionForPublish(mParent, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
    		} else {
    			WFLog.getInstance().logD(TAG, "session.isopen() >> requestNewPublishPermissions "+session);

    			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mParent,
                        Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));                              
    			session.requestNewPublishPermissions(newPermissionsRequest);   
    		}


    	} else {
    		WFLog.getInstance().logD(TAG, "showLoginDialog >> session null");
    		openActiveSessionForPublish(mParent, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
    	}
    }

	/**
	 * Mirrors showLoginDialog branch for branch, but builds each OpenRequest and
	 * NewPermissionsRequest from mFragment so the login is started from the fragment.
	 */
	private void showLoginDialogForFragment(Request.Callback requestListener) {
        Message msgObj = ActivityBase.handler.obtainMessage();
        msgObj.what = 1;
        ActivityBase.handler.sendMessage(msgObj);

        Session session = Session.getActiveSession();
		if (requestListener != null) {

			this.requestListener = requestListener;
		}                       
		if (session != null) {            
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				//reauthorize with publish permission
				Session.OpenRequest openReq = new Session.OpenRequest(mFragment);
				openReq.setPermissions(Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS)).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				session.openForPublish(openReq);
			} else if (!session.isClosed() && !session.isOpened()) {		
				session.openForRead(new Session.OpenRequest(mFragment)
				.setPermissions(Arrays.asList(FACEBOOK_READ_PERMISSIONS))
				.setCallback(changePermissionCallback));
			} else if (session.isClosed()) {

				openActiveSessionForPublishFragment(mFragment, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
			} else {
				WFLog.getInstance().logD(TAG, "session.isopen() >> requestNewPublishPermissions "+session);

				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mFragment,
                        Arrays.asList(FACEBOOK_PUBLISH_PERMISSIONS));                              
				session.requestNewPublishPermissions(newPermissionsRequest);   
			}
		} else {         
			openActiveSessionForPublishFragment(mFragment, changePermissionCallback, FACEBOOK_PUBLISH_PERMISSIONS);
		}
	}

	/**
	 * Runs for every session state change. It first refreshes fbSession and the web-service token.
	 * A cancelled or refused login drops the pending action without calling any listener. A token
	 * update, which follows a granted permission request, replays directly. For an opened session,
	 * read requests replay at once, and other actions replay only with publish rights, otherwise
	 * another login round starts.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		fbSession = session;
		obtainAccessToken();
		if (pendingAction != PendingAction.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
						exception instanceof FacebookAuthorizationException)) {
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		} else {
			if (session.isOpened()) {
				if (pendingAction==PendingAction.REQUEST_READ_PERMISSION)
				{
					handlePendingAction();
				}
				else if (pendingAction != PendingAction.NONE) {
					if (hasPublishPermission()) {
						handlePendingAction();
					}
					else if(mFragment != null && mFragment.isAdded()) {
						showLoginDialogForFragment(null);
					}
					else {
						showLoginDialog(null);
					}
				}
					// Reached on every opened-session callback that isn't a token update, whatever
					// the pending action, so the profile lookup can start alongside a replay.
					onGetUserInfo();
			}
		}
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() && session.getPermissions().contains("publish_actions");
	}

	/**
	 * When permission is already present, the listener is called with a null Response, so it must
	 * handle null; otherwise it is called with null after the grant, from the
	 * REQUEST_PUBLISH_PERMISSION replay.
	 */
	public void requestPublishPermission(Request.Callback requestListener) { 
		if (hasPublishPermission()) {
			//Already has pulish permission
			requestListener.onCompleted(null);
		}else {
			//Need to request publish permissions
			pendingAction = PendingAction.REQUEST_PUBLISH_PERMISSION;
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(requestListener);
			}else {
				showLoginDialog(requestListener);
			}
		}
	}

	/**
	 * Either read permission is enough; hasPublishPermission is checked separately by
	 * requestReadPermission.
	 */
	private boolean hasReadPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() && (session.getPermissions().contains("email") || session.getPermissions().contains("public_profile"));
	}

	/**
	 * Publish rights also count as read access. When neither is present, a brand-new read session
	 * replaces the active one, and the listener is stored directly because the read-open helpers
	 * take none.
	 */
	public void requestReadPermission(Request.Callback requestListener) { 
		if (hasReadPermission() || hasPublishPermission()) {
			// already has read permission
			requestListener.onCompleted(null);
		}else {
			// need to request read permission
			pendingAction = PendingAction.REQUEST_READ_PERMISSION;
			this.requestListener = requestListener;
			if (mFragment!=null)
			{
				openActiveSessionForRead(mFragment, changePermissionCallback);
			}else
			{
				openActiveSessionForRead(mParent, changePermissionCallback);
			}

		}
	}

	/**
	 * Make Facebook me request if no username is stored yet; once it completes, save username
	 * and link the Facebook account to the logged in user
	 */

	private void onGetUserInfo() {
		String username = FacebookSessionStore.getUsername(mParent.getApplicationContext());
		if (username.equalsIgnoreCase("N/A"))
		{
			Request request = Request.newMeRequest(Session.getActiveSession(), 
					new Request.GraphUserCallback() {
				@Override
				public void onCompleted(final GraphUser grapUser, final Response response) {
					mParent.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {

								WFLog.getInstance().logD(TAG, 
                                    "GetUsernameRequestListenerResponse: " + response.toString() +
                                    " GraphUser " + grapUser.toString());

								String username = grapUser.getName();

								if (username == null || username.length() == 0) {
									username = grapUser.getUsername();
								}

								FacebookSessionStore.saveUsername(mParent.getApplicationContext(), username);

								String userfb_id = grapUser.getId();
								String token = Session.getActiveSession().getAccessToken();
								// expire date in milliseconds
								long expireDate = Session.getActiveSession().getExpirationDate().getTime() ;

								// link fb account on server
								if (!WFAccountProxy.getInstance().getWFAccessToken().equals("")) {
									WFUser user = new WFUser();
									user.FBToken = token;
									user.FBTokenExpireDate = expireDate;
									user.socialUserId = userfb_id;
									user.sessionToken = WFAccountProxy.getInstance().getWFAccessToken();
									user.userId = WFAccountProxy.getInstance().getWFUserId();

									WFAccountProxy.getInstance().linkFB(user, new AccountListener() {
										@Override
										public void onSuccess() {
											WFLog.getInstance().logD(TAG, "link FB account success");
										}

										@Override
										public void onFail(String msg) {
											WFLog.getInstance().logD(TAG, "link FB account failure");
										}
									});

								}

						} catch (FacebookError e) {
							Log.w("GetUsernameRequestListener", "Facebook Error: " + e.getMessage()); e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							WFLog.getInstance().logE(TAG, e.toString());
						}
					}
				}); 
				}           
			}); 
			request.executeAsync(); //start request
		}
	}

	/**
	 * Handle different pending action after Facebook authorize session completed
	 */

	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		String objectId;
		switch (previouslyPendingAction) {
		case POST_PHOTO:
			// Rebuilds the photo dialog from the bitmap and caption saved by postPhotoToWall; the
			// constructor also reassigns requestListener to the same listener.
			sharePhotoDialog = new ShareAppViaFBDialog(mParent, photoToPost, postParams.getString("msg"), requestListener);
			sharePhotoDialog.show();
			break;
		case POST_FEED:
			// The wall-post dialog reads mPostMessage in onCreate, so the text saved by post()
			// reaches the message box here.
			sharePhotoDialog = new ShareAppViaFBDialog(mParent);
			sharePhotoDialog.show();
			break;

		case POST_COMMENT:
			// Comments and comment likes show progress through mFragmentController, post likes
			// through mActivityController. A comment sent through the ActivityBase overload clears
			// mFragmentController, so its progress shows through mActivityController.
			if (mFragmentController != null) {
				mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
			} else {
				mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
			}
			executePostComment(postParams.getString("postId"), postParams.getString("commentText"), 
					(UserActionRequestListener)requestListener);
			break;

		case POST_LIKE_POST:
			objectId = postParams.getString("objectId");
			mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
			executeLikeUseObject(objectId, (UserActionRequestListener)requestListener);
			break;

		case POST_UNLIKE_POST:
			objectId = postParams.getString("objectId");
			mActivityController.showProgressDialog(mParent.getString(R.string.processing_data));
			executeUnLikeObject(objectId, (UserActionRequestListener)requestListener);
			break;
		case POST_LIKE_COMMENT:
			objectId = postParams.getString("objectId");
			mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
			executeLikeUseObject(objectId, (UserActionRequestListener)requestListener);
			break;
		case POST_UNLIKE_COMMENT:
			objectId = postParams.getString("objectId");
			
			mFragmentController.showProgressDialog(mParent.getString(R.string.processing_data));
			executeUnLikeObject(objectId, (UserActionRequestListener)requestListener);
			break;
			case SHARE_MEDIA_LINK:
				sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMediaLink, FB_REGISTER_LINK, FB_REGISTER_APP_NAME, postParams.getString("fb_media_item_description"));
				sharePhotoDialog.show();
				break;
			case SHARE_APP:
			// Unlike the other wall-post cases, this sends straight to me/feed with the five
			// stored values and shows no dialog.
			postToFB(postParams.getString("postMessage"), postParams.getString("picturePath"), 
					postParams.getString("registerLink"), postParams.getString("appName"), 
					postParams.getString("description"), requestListener);
			break;

		case REQUEST_PUBLISH_PERMISSION: 
			// Permission-only requests finish by calling the listener with a null Response, just
			// as when permission was already held.
			if (requestListener != null) {
				requestListener.onCompleted(null);
			} 
			break;
		case REQUEST_READ_PERMISSION: 
			if (requestListener != null) {
				requestListener.onCompleted(null);
			} 
			break;
		default:
			break;
		}

    }

    /**
     * Joins message and link with one space: post("L", "Hi") posts "Hi L".
     */
    public void post(String link, String msg) {
        post(msg + " " + link);
    }
	/**
	 * The description shown under the post is the caller's text, a spaced line break, then a fixed
	 * resource string. mPostMessage is blanked, so the dialog's message box starts empty.
	 */
	public void shareItem(String linkThumbnail, String msg) {
		postParams.clear();
		mPostMediaLink = linkThumbnail;
		String fb_media_item_description = msg + " \n " + mParent.getString(R.string.share_fb_media_item_description);
		mPostMessage = "";
		if (hasPublishPermission()) {
			sharePhotoDialog = new ShareAppViaFBDialog(mParent, mPostMediaLink, FB_REGISTER_LINK, FB_REGISTER_APP_NAME, fb_media_item_description);
			sharePhotoDialog.show();
		} else {
			// Store paramenter
			postParams.putString("fb_media_item_description", fb_media_item_description);
			// request perrmission
			pendingAction = PendingAction.SHARE_MEDIA_LINK;
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(null);
			} else {
				showLoginDialog(null);
			}
		}
	}
	/**
	* Post message to Facebook wall
	*/
	public void post(String msg) {
		mPostMessage = msg;
		WFLog.getInstance().logD(TAG, "post >>> " + mPostMessage);
		if (hasPublishPermission()) {
			sharePhotoDialog = new ShareAppViaFBDialog(mParent);
			sharePhotoDialog.show();
		} else {
			//request perrmission
			pendingAction = PendingAction.POST_FEED;
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(null);
			} else {
				showLoginDialog(null);
			}
		}
	}
	/**
	 * Sends immediately with publish rights; otherwise it saves all five values in postParams
	 * under their own keys and replays them through postToFB as SHARE_APP.
	 */
	public void shareAppToWall(String postMessage, String picturePath, String registerLink, String appName, String description, Request.Callback requestListener) {

		if (hasPublishPermission()) {
			postToFB(postMessage, picturePath, registerLink, appName, description, requestListener);
		} else {
			postParams.clear();
			postParams.putString("appName", appName);
			postParams.putString("postMessage", postMessage);
			postParams.putString("picturePath", picturePath);
			postParams.putString("registerLink", registerLink);
			postParams.putString("description", description);
			pendingAction = PendingAction.SHARE_APP;
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(requestListener);
			} else {
				showLoginDialog(requestListener);
			}
		}
	}

	/**
	 * Post message with link, picture to Facebook wall
	 * @param message : share message
	 * @param picturePath : url of picture
	 * @param link : url link to point to
	 * @param appName : name of app share to display in the post
	 * @param description : short description to display in the post
	 * @param requestListener : Response listener 
	 */
	private void postToFB(String message, String picturePath, String link, String appName, String description, Request.Callback requestListener) {
		Bundle parameters = new Bundle();
		parameters.putString("message", message);
		parameters.putString("picture", picturePath);
		parameters.putString("link", link);
		parameters.putString("name", appName);
		parameters.putString("description", description);     
		Request postToWall = new Request(Session.getActiveSession(), "me/feed", parameters, HttpMethod.POST);                  
		postToWall.setCallback(requestListener);
		postToWall.executeAsync();
	}
	/**
	 * Generic asynchronous POST on the active session; the other send helpers in this class route
	 * through it or build their own Request.
	 */
	public void executePostToFB(String graphPath, Bundle parameters, Request.Callback requestListener) {
		Request postToWall = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.POST);                  
		postToWall.setCallback(requestListener);
		postToWall.executeAsync();
	}

	/**
	 * Asynchronous DELETE on graphPath; FQLRequestListener uses it to remove likes.
	 */
	public void executeDeleteFromFB(String graphPath, Bundle parameters, Request.Callback requestListener) {
		Request postToWall = new Request(Session.getActiveSession(), graphPath , parameters, HttpMethod.DELETE);                  
		postToWall.setCallback(requestListener);
		postToWall.executeAsync();
	}

	/**
	 * Asynchronous GET on graphPath with the given query parameters.
	 */
	public void executeGetFromFB(String graphPath, Bundle parameters, Request.Callback requestListener) {
		Request getFromWall = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.GET);                  
		getFromWall.setCallback(requestListener);
		getFromWall.executeAsync();
	}

	/**
	 * Make request post comment to Facebook
	 * @param postId - id of the post
	 * @param ctrl : reference to FragmentController
	 * @param commentText : comment text
	 * @param requestListener : Response listener
	 */
	public void sendPostComment(String postId, BaseFragment ctrl, String commentText, UserActionRequestListener requestListener) {
		mFragmentController = ctrl;

		postParams.clear();
		if (hasPublishPermission()) {
			executePostComment(postId, commentText, requestListener);
		} else {
			pendingAction = PendingAction.POST_COMMENT;

			mFragmentController.closeProgressDialog();
			//Store paramenter
			postParams.putString("postId", postId);
			postParams.putString("commentText", commentText);
			// request permission
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(requestListener);
			} else {
				showLoginDialog(requestListener);
			}
		}
    }
	/**
	 * Clearing mFragmentController makes the POST_COMMENT replay show its progress through
	 * mActivityController instead.
	 */
	public void sendPostComment(String postId, ActivityBase ctrl, String commentText, UserActionRequestListener requestListener) {
		mActivityController = ctrl;
		mFragmentController = null;

		postParams.clear();
		if (hasPublishPermission()) {
			executePostComment(postId, commentText, requestListener);
		} else {
			pendingAction = PendingAction.POST_COMMENT;

			mActivityController.closeProgressDialog();
			//Store paramenter
			postParams.putString("postId", postId);
			postParams.putString("commentText", commentText);
			// request permission
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(requestListener);
			} else {
				showLoginDialog(requestListener);
			}
		}
    }

	/**
	 * Make request like Facebook object
	 * @param liked: 0-add like, otherwise remove like
	 * @param objectId : id of the object to be liker
	 * @param ctrl : reference to ActivityBase controller
	 * @param requestListener : Response listener
	 */

	public void sendLikePost(int liked, String objectId, ActivityBase ctrl, UserActionRequestListener requestListener) {
		mActivityController = ctrl;

		//If already has publish_actions permisions, send like post request straight to facebook
		if (hasPublishPermission()) {
			if (liked == 0) {
				executeLikeUseObject(objectId, requestListener);
			} else {
				executeUnLikeObject(objectId, requestListener);
			}
		} else {
			mActivityController.closeProgressDialog();

			//Store parameters
			postParams.clear();
			if (liked == 0) {
				pendingAction = PendingAction.POST_LIKE_POST;
			} else {
				pendingAction = PendingAction.POST_UNLIKE_POST;
			}
			postParams.putString("objectId", objectId);

			// request permission, when session state changed (got new permission) -> send like request
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(requestListener);
			} else {
				showLoginDialog(requestListener);
			}

		}
	}
	/**
	 * isLiked describes the current state, so true removes the like and false adds one, the
	 * reverse sense of sendLikePost's numeric flag.
	 */
	public void sendLikeComment(boolean isLiked, String objectId, BaseFragment ctrl, UserActionRequestListener requestListener) {
		mFragmentController = ctrl;

		//If already has publish_actions permisions, send like post request straight to facebook
		if (hasPublishPermission()) {
			if (isLiked) {
				executeUnLikeObject(objectId, requestListener);
			} else {
				executeLikeUseObject(objectId, requestListener);
			}
		} else {
			mFragmentController.closeProgressDialog();


			//Store parameters
			postParams.clear();
			if (isLiked) {
				pendingAction = PendingAction.POST_UNLIKE_COMMENT;
			} else {
				pendingAction = PendingAction.POST_LIKE_COMMENT;
			}
			postParams.putString("objectId", objectId);
			// request permission, when session state changed (got new permission) -> send like request
			if (mFragment != null && mFragment.isAdded()) {
				showLoginDialogForFragment(requestListener);
			} else {
				showLoginDialog(requestListener);
			}
		}
	}
       /**
        * Refreshed by wasLoggedIn, obtainAccessToken and onSessionStateChange.
        */
       private Session fbSession;
	/**
	 * Refreshes fbSession from the active session and reports true only when one exists and is
	 * open.
	 */
	public boolean wasLoggedIn() {
		fbSession = Session.getActiveSession();

		boolean wasLoggedIn = false;
		if (fbSession != null && fbSession.isOpened()) {

			wasLoggedIn = true;
		} else {

			wasLoggedIn = false;
		}

		return wasLoggedIn;

	}
	/**
	 * Make Facebook LIKE OBJECT request with object's id
	 */

	public void executeLikeUseObject(String objectId, Request.Callback requestListener)
	{
		Request request = 
				new Request(Session.getActiveSession(), objectId+"/likes", null, 
						HttpMethod.POST, requestListener);  
		request.executeAsync();
	}
	/**
	 * Make Facebook UNLIKE OBJECT request with object's id
	 */

	public void executeUnLikeObject(String objectId, Request.Callback requestListener)
	{
		Request request = 
				new Request(Session.getActiveSession(), objectId+"/likes", null, 
						HttpMethod.DELETE, requestListener);  
		request.executeAsync();
	}
	/**
	 * Make Facebook POST COMMENT request with object's id
	 */

	public void executePostComment(String objectId, String commentText, UserActionRequestListener listener)
	{
		// Try to post to wall comments
		Bundle parameters = new Bundle();
		parameters.putString("message", commentText);
		executePostToFB(objectId+"/comments", parameters, listener);
	}


	/**
	 * Class for Handle response of FQL request
	 */
	public class FQLRequestListener implements Request.Callback {
		public final static int LIKE_POST = 0, LIKE_COMMENT = 1, POST_COMMENT = 2;
		/**
		 * One of LIKE_POST, LIKE_COMMENT or POST_COMMENT; any other value only logs "Unknown
		 * type".
		 */
		private int type;
		private String commentText = "";
		/**
		 * Defaults to false, meaning unlike; setLikes must be called before the response arrives
		 * when a like is wanted.
		 */
		private boolean likes;
		private String objectId;
		private UserActionRequestListener listener;

		public FQLRequestListener(int type, String objId, UserActionRequestListener requestListener) {
			objectId = objId;
			listener = requestListener;
			this.type = type;
		}
		public void setLikes(boolean likes) {
			/** likes = true: like, false: unlike **/
			this.likes = likes;
		}

		public void setCommentText(String commentText) {
			this.commentText = commentText;
		}
		@Override
		public void onCompleted(Response response) {
			WFLog.getInstance().logD("FQLRequestListener" + response);
            if (response.getError() != null) {
                listener.onCompleted(response);
            } else {
				try {
					GraphObject object = response.getGraphObject();
					// The graph object's "data" entry is turned back into text and parsed as a
					// JSON array, so rows are read as JSONObjects.
					String data = object.asMap().get("data").toString();
					WFLog.getInstance().logD("FQLRequestListener >>> " + data);
					JSONArray dataArr = new JSONArray(data);

					if (type == LIKE_POST) {
						if (dataArr.length() > 0) {
							JSONObject objectlikes = dataArr.getJSONObject(0).getJSONObject("likes");
							String user_likes = "false";
							//Check can_like permission
							if (objectlikes.has("can_like")) {
								boolean canlike = objectlikes.getBoolean("can_like");
								if (canlike == false) {
                                    listener.onNoPermission();
                                    return;
								}
							}
							//Check advanced object for like
							if (objectlikes.has("user_likes")) {
								user_likes = objectlikes.getString("user_likes");
							}

							// user_likes is compared as the string "true". Liked and wanting a
							// like, or not liked and wanting none, ends in onAlreadyDone;
							// otherwise the like is deleted or posted.
							if (user_likes.equals("true")) {
								if (likes != true) {
									//Already liked fb item and user want to unlike
									Bundle parameters = new Bundle();
									WFLog.getInstance().logD("FQLRequestListener >>> executeDeleteFromFB " + objectId);

									executeDeleteFromFB(objectId + "/likes", parameters, listener);
								} else                 
								{
	                                //already liked fb item, user like
                                    listener.onAlreadyDone();
								}
							} else {
								if (likes == true) {
									//Haven't liked fb item and user want to like fb item
									Bundle parameters = new Bundle();
									WFLog.getInstance().logD("FQLRequestListener >>> executePostToFB " + objectId);

									executePostToFB(objectId + "/likes", parameters, listener);
								} else                 
								{
	                                //Haven't liked fb item and user not like
                                    listener.onAlreadyDone();
								}
							}        
						}      

					} else if (type == LIKE_COMMENT) {
						// For comments, a non-empty result alone counts as already liked; no
						// can_like or user_likes field is checked.
						if (dataArr.length() > 0) {
							if (likes != true) {
								//Already liked fb comment and user want to unlike
								Bundle parameters = new Bundle();
								executeDeleteFromFB(objectId + "/likes", parameters, listener);
							} else                 
							{
	                            //already liked fb comment, user like
                                listener.onAlreadyDone();
							}
						} else {
							if (likes == true) {
								//Haven't liked fb comment and user want to like fb item
								Bundle parameters = new Bundle();
								executePostToFB(objectId + "/likes", parameters, listener);
							} else                 
							{
								//Haven't liked fb comment and user not like
                                listener.onAlreadyDone();
							}

						}

					} else if (type == POST_COMMENT) {

						// A can_post of false stops with onNoPermission; a missing can_post is
						// only logged, and the comment is still posted.
						if (dataArr.length() > 0) {
							JSONObject objectcomments = dataArr.getJSONObject(0).getJSONObject("comments");
							// We check can_post permision
							if (objectcomments.has("can_post")) {
								boolean can_post = objectcomments.getBoolean("can_post");
								if (can_post == false) {
									//No post comment permission
                                    listener.onNoPermission();
                                    return;
								}                        
							} else {
								WFLog.getInstance().logD("FQLRequestListener >>> no element can_post");
							}
							// Try to post to wall comments
							Bundle parameters = new Bundle();

							parameters.putString("message", commentText);
							executePostToFB(objectId + "/comments", parameters, listener);
						}
					}

					else {
						WFLog.getInstance().logD("Unknown type");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onCompleted(response);
				}

            }
		}
	}

	/**
	 * Pushes the open session's token into WebServiceConfig; with no open session, a fixed
	 * constant string is set instead.
	 */
	public void obtainAccessToken() {
		fbSession = Session.getActiveSession();

		if (fbSession != null && fbSession.isOpened()) {
			WebServiceConfig.setFBAccessToken(fbSession.getAccessToken());
		}else{
			WebServiceConfig.setFBAccessToken("YOUR_FB_APP_ID|YOUR_FB_APP_SECRET");
		}
	}

	/**
	 * Closes any earlier dialog first so only one is held in loadingProgress. The dialog is
	 * indeterminate and cancelable, with an empty title.
	 */
	protected void showProgressDialog(String message) {
		closeProgressDialog();
		loadingProgress = ProgressDialog.show(mParent, "", message, true, true);
	}
	/**
	 * Nulling after dismiss makes repeated calls, such as from both the dialog and a request
	 * callback, do nothing.
	 */
	protected void closeProgressDialog() {
		if (loadingProgress != null) {
			loadingProgress.dismiss(); 
			loadingProgress = null;
		}
	}
	protected void showToastMassage(int resId) {
		Toast.makeText(mParent, resId, Toast.LENGTH_LONG).show();
	}
	protected void showToastMassage(String msg) {
		Toast.makeText(mParent, msg , Toast.LENGTH_LONG).show();
	}
	private Fragment mFragment = null;
    /**
     * Every session opened here and the UiLifecycleHelper report to this callback, so all state
     * changes funnel into onSessionStateChange. As a field initializer it runs before either
     * constructor body, so it is already non-null when passed to UiLifecycleHelper.
     */
    private Session.StatusCallback changePermissionCallback =
    	new Session.StatusCallback() {
    	@Override
    	public void call(Session session, SessionState state, Exception exception) {
    		onSessionStateChange(session, state, exception);
    	}
    };      
    /**
     * The dialog currently on screen, if any; postPhotoToWall's callback dismisses and clears it.
     */
    public ShareAppViaFBDialog sharePhotoDialog = null;

	public ShareAppViaFBDialog getSharePhotoDialog() {
		return sharePhotoDialog;
	}

	public void setSharePhotoDialog(ShareAppViaFBDialog sharePhotoDialog) {
		this.sharePhotoDialog = sharePhotoDialog;
	}

	/**
	 * Holds the bitmap from postPhotoToWall until the POST_PHOTO replay builds its dialog.
	 */
	private Bitmap photoToPost = null;
	
	/**
	 * The callback built here closes the progress dialog, then, on the UI thread, dismisses the
	 * share dialog whatever the outcome. It shows share_success, or share_failed with the error's
	 * user-action message when that id resolves. Without publish rights, the caption and bitmap
	 * are stored and the dialog appears after login.
	 */
	public void postPhotoToWall(Bitmap photo, String msg) {
	    
		mPostMessage = msg;
		Request.Callback requestListener = new Request.Callback() {

			@Override
			public void onCompleted(final Response response) {
				closeProgressDialog();

				mParent.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (sharePhotoDialog!=null){
							sharePhotoDialog.dismiss();
							sharePhotoDialog = null;
						}
						if (response.getError() == null) {
							showToastMassage(R.string.share_success);
						} else {
							FacebookRequestError error = response.getError();
							if (error != null) {
								try {
									String msg = mParent.getString(error.getUserActionMessageId());
									if (msg != null) {
										showToastMassage(mParent.getString(R.string.share_failed) + "\n" + msg);
										return;
									}
								} catch (Exception e) {
								}

								showToastMassage(R.string.share_failed);
							}
						}
					}

				});
			}
		};



	    if (hasPublishPermission()) {
	        sharePhotoDialog = new ShareAppViaFBDialog(mParent, photo, msg, requestListener);
	        sharePhotoDialog.show();
	    }
	    else {
            postParams.clear();
            postParams.putString("msg", msg);
            photoToPost = photo;
            pendingAction = PendingAction.POST_PHOTO;
            if (mFragment != null && mFragment.isAdded()) {
                showLoginDialogForFragment(requestListener);
            } else {
                showLoginDialog(requestListener);
            }
	    }
	}

	/**
	 * Post a photo to the logged in user wall
	 */
	public void doPostPhotoToWall(Bitmap photo, String msg, Request.Callback requestListener) {
		Bundle params = new Bundle();
		if (photo != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			if (data != null) {
				params.putByteArray("picture", data);
			}
		}
		params.putString("message", msg);
		executePostToFB("me/photos", params, requestListener);
	}
	
/******************* Share App with photos to friend on Facebook ****************************/
	    
    public interface UpdateFriendPhoto{
    	public void onComplete(ArrayList<FriendImageItem> friendImages);
    	
    	public void onError();
    }

    private UpdateFriendPhoto friendPhotoInterface;
    
    public void setFriendPhotoInterface(UpdateFriendPhoto inter_face){
    	this.friendPhotoInterface = inter_face;
    }
	

	/**
	 * Post a photo to the friend wall given friendid and informed message
	 * @param friendId
	 * @param photo
	 * @param message
	 * @param requestListener
	 */
	public void postPhotoToFriendWall(String friendId, Bitmap photo, String message, Request.Callback requestListener) {
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] data = baos.toByteArray();
			Bundle params = new Bundle();
			if (data != null) {
				params.putByteArray("picture", data);
			}
			params.putString("message", message);
			executePostToFB(friendId + "/photos", params ,requestListener);
		} catch (Exception e) {
			WFLog.getInstance().logE("FacebookShare", e.toString());
		}
	}
	
	/**
	 * Login results reach changePermissionCallback only when the host forwards its lifecycle
	 * calls, including activity results, to this helper.
	 */
	public UiLifecycleHelper getUiHelper()
	{
		return uiHelper;
	}

}
