/*
 * Loads Facebook Graph comments for one post, one page at a time, and keeps them in a list handed
 * to a listener. getCommentsByOffset fetches the first page, either fresh or as an update, and
 * startGetNextComments fetches the following page using the static paging cursor. Both go through
 * getCommentTask, whose response callback fills loadCommentList and an error code before
 * onFinishLoadComments picks the error path or onCommentsLoaded. onCommentsLoaded merges the batch
 * into commentList according to loadType and chooses which listener method to call. A first-page
 * load must come first, since it sets currPost and the cursor that next-page loads read.
 */
package com.dorvovio.wisefans.bilbao.model;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Response;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.CommentVO;
import com.dorvovio.wisefans.bilbao.model.vo.ConfigVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.players.FBCommentFragment;
import com.dorvovio.wisefans.bilbao.util.WFException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FBCommentProxy {
	/**
	 * Result codes kept in error; getCommentTask sets only COMMENT_FOUND, COMMENT_NOT_FOUND and
	 * LOAD_COMMENT_ERROR.
	 */
	public static final int COMMENT_FOUND = 0;
	public static final int FEED_NOT_FOUND = 1;
	public static final int NEW_COMMENT_NOT_FOUND = 2;
	public static final int COMMENT_NOT_FOUND = 3;
	public static final int LOAD_COMMENT_ERROR = 4;
	/**
	 * Paging cursor for the next page, static so every instance shares it; set from
	 * paging.cursors.after of each response with data and reset to null when no next page is
	 * reported.
	 */
	public static String nextToken = null;
	/**
	 * Load modes stored in loadType; they decide whether onCommentsLoaded replaces or appends and
	 * which listener method fires.
	 */
	private final int LOAD_NEW = 0;
	private final int LOAD_MORE = 1;
	private final int LOAD_ONE = 3;	
	private final int LOAD_UPDATE = 4;
	private PostVO currPost;
	/**
	 * commentList is the accumulated list given to the listener, while loadCommentList holds only
	 * the batch from the latest request.
	 */
	private ArrayList<CommentVO> commentList = null;
	private ArrayList<CommentVO> loadCommentList = null;
	int loadType = 0;
	private LoadFBCommentListener loadCommentListener = null;

	private String errorMsg = "";
	/**
	 * True from the start of getCommentTask until onFinishLoadComments has called the listener.
	 */
	private boolean isProcessing = false;
	FacebookShare fbShare;
	private int currOffset = 0;
	private int error = -1;
	private Activity mActivity;
	/**
	 * Page size for first-page requests, read once when the proxy is built.
	 */
	private int limit = ConfigVO.getMaxCommentDownload();

	public ArrayList<CommentVO> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<CommentVO> commentList) {
		this.commentList = commentList;
	}

	public FBCommentProxy(FBCommentFragment fbCommentFragment,
			LoadFBCommentListener listener) {
		super();
		fbShare = fbCommentFragment.getFbShare();
		mActivity = fbCommentFragment.getActivity();
		commentList = new ArrayList<CommentVO>();
		loadCommentList = new ArrayList<CommentVO>();
		currOffset = 0;
		isProcessing = false;
		loadCommentListener = listener;
	}

	public void startGetNextComments() {
		loadType = LOAD_MORE;
		getCommentTask();
	}

	public void getCommentsByOffset(PostVO post, boolean isUpdate) {
		currPost = post;
		if (isUpdate) {
			loadType = LOAD_UPDATE;
		} else {
			loadType = LOAD_NEW;
		}
		getCommentTask();
	}	

	public void addUserComment(CommentVO comment) {
		if (commentList == null)
			commentList = new ArrayList<CommentVO>();
		// The user's own comment goes to the top, and the listener gets the whole list with
		// isUpdate false.
		commentList.add(0, comment);
		loadCommentListener.onChangeCommentListNotify(commentList, false);
	}

	public void onCommentsLoaded() {
		boolean isNeedNewList = false;
		if(loadCommentList.size()>0)
		{
			// Taken before any clear, so an update hands over the list only when it grew: 10 old
			// comments and 10 fetched give size 10, not above 10, so the listener gets null.
			int sizeOld = commentList.size();
			if(loadType==LOAD_NEW||loadType==LOAD_UPDATE)
				commentList.clear();
			// keep only the latest cached comments when the cache grows too large
			if (commentList.size() > ConfigVO.getMaxCachedComment()) {
				// For LOAD_NEW and LOAD_UPDATE the list was just cleared, so this trim concerns
				// lists grown by LOAD_MORE; the last 25 entries are copied into a new list, which
				// also forces a notify with the list.
				List<CommentVO> lastComments = commentList.subList(commentList.size()-25, commentList.size());				
				commentList = new ArrayList<CommentVO>(lastComments);
				isNeedNewList = true;				
			}
			commentList.addAll(loadCommentList);
			if(commentList.size() > sizeOld) {
				isNeedNewList = true;
			}				
			// A null list tells the listener nothing new needs showing, while LOAD_NEW always
			// hands over the list together with its post.
			if (loadType == LOAD_MORE) {
				if (isNeedNewList) {				
					loadCommentListener.onChangeCommentListNotify(commentList, false);
				} else {				
					loadCommentListener.onChangeCommentListNotify(null, false);	
				}
			} else if (loadType == LOAD_UPDATE) {
				if (isNeedNewList) {				
					loadCommentListener.onChangeCommentListNotify(commentList, true);
				} else {				
					loadCommentListener.onChangeCommentListNotify(null, true);	
				}
			} else {
				loadCommentListener.onCommentsLoaded(currPost, commentList);
			}				
		}
		else
		{
			// An empty batch on a fresh load still clears and reports an empty list, while update
			// and next-page loads keep the current list and send a null notify.
			if (loadType == LOAD_NEW) {
				commentList.clear();
				loadCommentListener.onCommentsLoaded(currPost, commentList);				
			} else if (loadType == LOAD_UPDATE) {
				loadCommentListener.onChangeCommentListNotify(null, true);	
			} else {				
				loadCommentListener.onChangeCommentListNotify(null, false);	
			}				
		}
	}

	/**
	 * Only the update flag is passed on; a failed batch never touches commentList.
	 */
	public void onGetCommentsError(String result) {
		if (loadType == LOAD_UPDATE) {
			loadCommentListener.onGetCommentsError(result, true);
		} else {
			loadCommentListener.onGetCommentsError(result, false);
		}		
	}

	private void getCommentTask() {
		// Reset before each request so a code or message from an earlier load cannot carry into
		// this one.
		error = COMMENT_NOT_FOUND;
		errorMsg = "";
		// Emptied so that a page with no comments, or no answer, lists no earlier batch again.
		loadCommentList.clear();
		isProcessing = true;
		// Without a cursor no request is sent, and the load ends at once with nothing loaded.
		if (loadType == LOAD_MORE) {
			if (!TextUtils.isEmpty(nextToken)) {
				Bundle parameters = new Bundle();
				// The cursor from the previous response selects the page after it; no limit is
				// sent on this request.
				parameters.putString("after", nextToken);			

				FacebookShare.UserActionRequestListener listener = new FacebookShare.UserActionRequestListener() {	
					@Override
					public void onCompleted(Response response) {
						// A Graph error shows a toast and sets the error code and message, which
						// onFinishLoadComments turns into the error path.
						if (response.getError() != null) {
							Toast.makeText(mActivity, mActivity.getString(R.string.cannot_getdata), Toast.LENGTH_SHORT).show();
							error = LOAD_COMMENT_ERROR;
							errorMsg = response.getError().toString();
						}
						else if (response.getGraphObject().asMap() != null && response.
								getGraphObject().asMap().get("data")!= null) {
							// JSONObject.getString throws when the key is missing, so a paging
							// object without next lands in the catch and clears the cursor, which
							// stops later LOAD_MORE requests.
							JSONObject jsObj = (JSONObject)response.getGraphObject().asMap().get("paging");
							try {
								if (jsObj != null && jsObj.getString("next") != null) {
									nextToken = jsObj.getJSONObject("cursors").getString("after");
								} else {
									nextToken = null;
								}
							} catch (JSONException e) {
								nextToken = null;
								Log.d("FBCommentProxxy", "No next token comment");
							}

							try {
								ArrayList<CommentVO> cm = Transporter.getInstance().parseFbComments(response.
										getGraphObject().asMap().get("data").toString());									

								// A null or empty parse leaves loadCommentList empty, which
								// reaches onCommentsLoaded as an empty batch rather than an error.
								if(cm!=null && cm.size()!=0)
								{
									loadCommentList.clear();
									loadCommentList.addAll(cm);
									error = COMMENT_FOUND;
								}
								else
									error = COMMENT_NOT_FOUND;
							} catch (WFException e) {								
								errorMsg = e.getMessage();
								error = LOAD_COMMENT_ERROR;
							}
						}
						if (response.getGraphObject() != null) {
							Log.d("comment response",
									response.getGraphObject().toString());
						}							
						// Runs for every completed response, including errors and responses
						// without data.
						onFinishLoadComments();
					}						

					@Override
					public void onNoPermission() {
					}

					@Override
					public void onAlreadyDone() {
					}
				};
				fbShare.executeGetFromFB("/" + currPost.id
						+ "/comments", parameters, listener);				
				
			} else {
				onFinishLoadComments();
			}
		} else if (loadType == LOAD_NEW || loadType == LOAD_UPDATE) {
			Bundle parameters = new Bundle();
			// Always starts at offset 0, so an update refetches the first page and replaces the
			// list instead of adding to it.
			parameters.putString("limit", String.valueOf(limit));
			parameters.putString("offset", String.valueOf(0));
			FacebookShare.UserActionRequestListener listener = new FacebookShare.UserActionRequestListener() {
				
				@Override
				public void onNoPermission() {
				}
				
				@Override
				public void onCompleted(Response response) {
					if (response.getError() != null) {
						Toast.makeText(mActivity, mActivity.getString(R.string.cannot_getdata), Toast.LENGTH_SHORT).show();
						error = LOAD_COMMENT_ERROR;							
						errorMsg = response.getError().toString();
					} else if (response.getGraphObject().asMap() != null
							&& response.getGraphObject().asMap().get("data") != null) {
						JSONObject jsObj = (JSONObject) response
								.getGraphObject().asMap()
								.get("paging");
						try {
							// Same cursor handling as the next-page branch: a missing next key
							// clears nextToken.
							if (jsObj != null
									&& jsObj.getString("next") != null) {
								nextToken = jsObj
										.getJSONObject("cursors")
										.getString("after");
							} else {
								nextToken = null;
							}
						} catch (JSONException e) {
							nextToken = null;
							Log.d("FBCommentProxxy",
									"No next token comment");
						}

						try {
							ArrayList<CommentVO> cm = Transporter
									.getInstance().parseFbComments(
											response.getGraphObject()
													.asMap().get("data")
													.toString());

							if (cm != null && cm.size() != 0) {
								loadCommentList.clear();
								loadCommentList.addAll(cm);									
								error = COMMENT_FOUND;
							} else {
								error = COMMENT_NOT_FOUND;
							}
						} catch (WFException e) {								
							errorMsg = e.getMessage();
							error = LOAD_COMMENT_ERROR;
						}
					}
					if (response.getGraphObject() != null) {
						Log.d("comment response",
								response.getGraphObject().toString());
					}						

					onFinishLoadComments();
				}
				
				@Override
				public void onAlreadyDone() {
				}
			};
			fbShare.executeGetFromFB("/" + currPost.id
					+ "/comments", parameters, listener);		
		}
	}
	private void onFinishLoadComments() {			
		// An error code with an empty message falls through to onCommentsLoaded, where the cleared
		// batch counts as no comments found.
		if (error == LOAD_COMMENT_ERROR && errorMsg.length() > 0) {				
			onGetCommentsError(errorMsg);
		} else {				
			onCommentsLoaded();
		}
		// Cleared only after the listener has been called, so a listener checking isProcessing
		// still sees true.
		isProcessing = false;										
	}	

	/**
	 * onCommentsLoaded answers a first load, onChangeCommentListNotify carries a list or null for
	 * updates and next pages, and onGetCommentsError reports failures; this class never calls
	 * updateCurrentPost.
	 */
	public interface LoadFBCommentListener {
		public void onCommentsLoaded(PostVO post, ArrayList<CommentVO> res);

		public void onChangeCommentListNotify(ArrayList<CommentVO> res, boolean isUpdate);

		public void onGetCommentsError(String result, boolean isUpdate);

		public void updateCurrentPost();
	}

	/**
	 * Empties the accumulated list but keeps nextToken and currPost, so a later LOAD_MORE still
	 * follows the old cursor.
	 */
	public void clearCachedData() {
		commentList.clear();
	}

	public ArrayList<CommentVO> getLoadCommentList() {
		return loadCommentList;
	}

	public boolean isProcessing() {
		return isProcessing;
	}

}
