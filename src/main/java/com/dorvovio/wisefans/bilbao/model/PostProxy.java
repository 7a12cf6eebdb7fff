/*
 * Loads a player's posts from Facebook and Twitter, stores them in the local post table through
 * DBHelper, and reports changes to a PostProxyListener or a PlayersFragment. Network fetches run
 * through GetPostTask, which calls back into the GetPostTaskListener methods here, through
 * LoadMoreTask, or through direct Transporter calls in backgroundGetPlayerPosts. The fetches in
 * startUpdatePosts, getPostListFromServer and LoadMoreTask read the shared facebook_url and
 * twitter_url fields, which setParams rewrites, so setParams must run right before each of those
 * requests. postList is the in-memory list handed out by getPostList, and playerId and
 * currentPlayer say which player arriving results belong to.
 */
package com.dorvovio.wisefans.bilbao.model;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.GetPostTask;
import com.dorvovio.wisefans.bilbao.model.task.GetPostTaskListener;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.ConfigVO;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.players.PlayerController;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Vector;

public class PostProxy implements GetPostTaskListener {
    
    private static final long serialVersionUID = 1L;
	public static final String ALL_POST = "all_post";
	public static final String FACEBOOK_POST = "facebook_post";
	public static final String TWITTER_POST = "twitter_post";

	/**
	 * Player that GetPostTask results are saved under; set by startUpdatePosts, startGetLocalPosts
	 * and startGetPostById.
	 */
	private String playerId = "";
	/**
	 * Set only by startUpdatePosts; onPostListUpdated dereferences it, so that method must have
	 * run before a list update arrives.
	 */
	private PlayerVO currentPlayer = null;
	
	public interface PostProxyListener {
		 public void onPostLoadError(String msg);
		 public void onPostListLoaded();
		 /**
		  * The second argument is false only when LoadMoreTask returns no posts; fromNetwork is
		  * true only from onPostListUpdated.
		  */
		 public void onChangePostListNotify(boolean fromNetwork, boolean downloadError);
	}

	private ProgressDialog progressDialog = null;
	private Vector<PostVO> postList = new Vector<PostVO>();

	private String facebook_url = "";
	private String twitter_url = "";

	/**
	 * Reused buffer for getPostListFromServer, cleared at the start of each call.
	 */
	private Vector<PostVO> tmpPostList = null;
	private DBHelper dbHelper = null;
	private PostProxyListener mListener = null;
	private PlayersFragment mFragment;

	/**
	 * Each constructor sets only one of mListener and mFragment; the other stays null, which is
	 * why every callback null-checks both.
	 */
	public PostProxy(PostProxyListener l) {
		tmpPostList = new Vector<PostVO>();
		mListener = l;
		dbHelper = DBHelper.getInstance();
	}

	public PostProxy(PlayersFragment p) {
		tmpPostList = new Vector<PostVO>();
		mFragment = p;
		dbHelper = DBHelper.getInstance();
	}

	public void startUpdatePosts(PlayerVO player) {
		playerId = player.id;
		currentPlayer = player;
		String fid = player.facebook;
		String tid = player.twitter;
		
		int offset = 0;
		int limit = ConfigVO.getMaxPostDownload();
		GetPostTask task = new GetPostTask(this);
		setParams(fid, tid, offset, limit, player.myPostOnly);
		// Parameters are the request type, the two URLs just built by setParams, and myPostOnly as
		// text; results come back to this proxy as the task's listener.
		task.execute(new String[] { ALL_POST, facebook_url, twitter_url, player.myPostOnly+"" });
	}

	public void startGetLocalPosts(String pid) {
		playerId = pid;
		// Reassigns postList to the list read from the database, so a Vector obtained earlier from
		// getPostList is no longer the one kept here.
		postList = dbHelper.getPostTable().getAllPosts(playerId);
		if (mListener != null)
			mListener.onPostListLoaded();
	}

	@Override
	public void onPostListLoaded(Vector<PostVO> pl) {
	}
  
	@Override
	public void onPostListUpdated(Vector<PostVO> pl, String msg) {
		// A null or empty download changes nothing and notifies no one.
		if (pl != null && pl.size() > 0) {
			int inserted_num = saveDataToDB(playerId, pl);
			PostVO post = dbHelper.getPostTable().getLatestPost(playerId);
			
			// Only when rows were inserted are the player's latest-post fields, the session flag
			// and the player row updated; otherwise just the in-memory comment count is refreshed
			// and not saved.
			if (inserted_num > 0) {
				if (post != null) {
					currentPlayer.latest_post = post.message;
					currentPlayer.latest_post_time = post.created_time;
					currentPlayer.latest_post_type = post.post_type;
					// post type 0 is a Facebook post
					if (post.post_type == 0)
						currentPlayer.number_comment_lastest = post.FB_comment_count;
					else
						currentPlayer.number_comment_lastest = 0;
					
					new WKSessionStores().saveBoolean("update_database", true);
					
					updatePlayerDB(currentPlayer);
				}
			} else if (post != null) {
				if (post.post_type == 0)
					currentPlayer.number_comment_lastest = post.FB_comment_count;
				else
					currentPlayer.number_comment_lastest = 0;
			}
			
			// Copies into the existing postList rather than reassigning it, so the Vector returned
			// by getPostList keeps showing current data.
			Vector<PostVO> updatedList = dbHelper.getPostTable().getAllPosts(playerId);
			if (updatedList != null) {
				postList.removeAllElements();
				postList.addAll(updatedList);
			}
			
			if (mListener != null)
				mListener.onChangePostListNotify(true, true);
		}
	}

	/**
	 * Replaces the first post with the same id, keeping the stored FB_liked value, and saves it;
	 * with no match nothing is stored.
	 */
	public void updateOnePostToParent(PostVO post) {
		for (int i = 0; i < postList.size(); i++) {
			if (postList.get(i).id.equals(post.id)) {
				post.FB_liked = postList.get(i).FB_liked;
				postList.set(i, post);
				dbHelper.getPostTable().addOrUpdatePost(post, playerId);
				break;
			}
		}
	}

	@Override
	public void onPostListError(String msg) {
		if (mListener != null)
			mListener.onPostLoadError(msg);
	}

	/**
	 * Deletes all of the player's posts before inserting the new list, so the table then holds
	 * only this download; an empty list leaves the table untouched and returns 0.
	 */
	private int saveDataToDB(String pId, Vector<PostVO> pl) {
		int noe = 0;
		if (pl != null && pl.size() != 0) {
			dbHelper.getPostTable().clearDatabaseByPlayerId(pId);
			noe = dbHelper.getPostTable().addOrUpdatePostList(pl, pId);
		}
		return noe;
	}

	private void updatePlayerDB(PlayerVO vo) {
		dbHelper.getPlayerTable().updatePlayer(vo);
	}

	/**
	 * Runs on the caller's thread, as Transporter is called directly; favourites are fetched in a
	 * first pass and the rest in a second, and the stop flag is checked before each player. Any
	 * exception ends both passes and is only logged.
	 */
	public void backgroundGetPlayerPosts(Vector<PlayerVO> al) {
		if (al != null) {
			try {
				// favorite players first, then the others
				for (int i = 0; i < al.size(); i++) {
					if (PlayerController.isStopBackgroundService())
						return;
					PlayerVO vo = al.get(i);
					if (vo.is_favorite == 1) {
						getPostListFromServer(vo);
					}
				}
				for (int i = 0; i < al.size(); i++) {
					if (PlayerController.isStopBackgroundService())
						break;
					PlayerVO vo = al.get(i);
					if (vo.is_favorite == 0) {
						getPostListFromServer(vo);
					}
				}
			} catch (Exception ex) {
				WFLog.getInstance().logE("startPostAllPlayers error "+ex.getMessage());
			}
		}
	}

	private void getPostListFromServer(PlayerVO vo) {
		// Favourites fetch the configured maximum, the other players only 5 posts.
		if (vo.is_favorite == 1)
			setParams(vo.facebook, vo.twitter, 0, ConfigVO.getMaxPostDownload(),vo.myPostOnly);
		else
			setParams(vo.facebook, vo.twitter, 0, 5,vo.myPostOnly);
		
		tmpPostList.removeAllElements();
		Vector<PostVO> fbpl = Transporter.getInstance().getFacebookPostList(facebook_url,vo.myPostOnly);
		if (fbpl != null) {
			tmpPostList.addAll(fbpl);
		}
		
		// A Twitter failure is ignored so that Facebook posts are still saved.
		try {
			Vector<PostVO> twpl = Transporter.getInstance().getTwitterPostList(twitter_url,0);
			if (twpl != null) {
				tmpPostList.addAll(twpl);
			}
		} catch (Exception ex) {
			
		}

		if (tmpPostList != null && tmpPostList.size() > 0) {

			int inserted_num = saveDataToDB(vo.id, tmpPostList);
			
				PostVO post = dbHelper.getPostTable().getLatestPost(vo.id);
				if (post != null) {
					// Unread count is the insert count from saveDataToDB, taken after the player's
					// posts were cleared.
					vo.uread_count = inserted_num;
					vo.latest_post = post.message;
					vo.latest_post_time = post.updated_time;
					vo.latest_post_type = post.post_type;
					if (post.post_type == 0)
						vo.number_comment_lastest = post.FB_comment_count;
					else
						vo.number_comment_lastest = 0;
					updatePlayerDB(vo);
				}
			// Sends the refresh through the Handler so listeners run on the thread the Handler is
			// bound to.
			updateViewHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this PostProxy, so
	 * construction needs a thread with a Looper.
	 */
	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mFragment != null)
				mFragment.onChangePlayerListNotify();
			if (mListener != null) {
				mListener.onChangePostListNotify(false, true);
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * fid and tid must be non-null; an empty id yields an empty URL for that service. myPostOnly 1
	 * requests the page's /posts edge, any other value its /feed.
	 */
	public void setParams(String fid, String tid, int postOffset, int limit, int myPostOnly) {
		if (!fid.equals("")) {
			String token = "";
			try {
				token = URLEncoder.encode(
						WebServiceConfig.getFBAccessToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 encoding is rejected, the raw token is used.
				token = WebServiceConfig.getFBAccessToken();

			}
			if (myPostOnly == 1)
				facebook_url = WebServiceConfig.getGraphUrl() + fid
					+ "/posts?fields=id,from,message,story,link,picture,source,type,created_time,updated_time,comments.summary(true),likes.summary(true)&access_token="
					+ token + "&limit=" + limit + "&offset=" + postOffset;
			else
				facebook_url = WebServiceConfig.getGraphUrl() + fid
						+ "/feed?fields=id,from,message,story,link,picture,source,type,created_time,updated_time,comments.summary(true),likes.summary(true)&access_token="
						+ token + "&limit=" + limit + "&offset=" + postOffset;
		} else {
			facebook_url = "";
		}

		if (!tid.equals("")) {
			// The Twitter id is used as the URL value itself; no request URL is built here.
			twitter_url = tid;

		} else {
			twitter_url = "";
		}
	}

	/**
	 * Counts loaded posts of one type; for 3 posts of type 0 and 2 of type 1, type 0 gives 3, and
	 * an empty list gives 0.
	 */
	private int getOffsetByPostTye(int type) {
		int offset = 0;
		if (postList == null || postList.size() == 0) {
			return offset;
		} else {
			for (PostVO post : postList) {
				if (post.post_type == type)
					offset++;
			}
			return offset;
		}
	}

	public void loadMorePost(PlayerVO pvo) {
		new LoadMoreTask().execute(pvo);
	}

	class LoadMoreTask extends AsyncTask<PlayerVO, Void, Vector<PostVO>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Vector<PostVO> doInBackground(PlayerVO... args) {
			PlayerVO pvo = args[0];
			Vector<PostVO> pl = null;
			if (pvo.is_favorite == 1) {
				int offset = getOffsetByPostTye(0);

				// With a configured maximum of 20 and 3 Facebook posts loaded, offset is 3 and
				// limit 23.
				int limit = ConfigVO.getMaxPostDownload() + getOffsetByPostTye(0);
				
				setParams(pvo.facebook, pvo.twitter, offset, limit,pvo.myPostOnly);
			} else {
				int offset = getOffsetByPostTye(0);

				int limit = 5 + getOffsetByPostTye(0);
				
				setParams(pvo.facebook, pvo.twitter, offset, limit,pvo.myPostOnly);
			}

			pl = Transporter.getInstance().getFacebookPostList(facebook_url, pvo.myPostOnly);
			try {

				Vector<PostVO> twpl = Transporter.getInstance()
						.getTwitterPostList(twitter_url, getOffsetByPostTye(1));
				// If Facebook returned null, the Twitter list is used as is; the combined list is
				// sorted by PostVO's natural order only when both sources returned posts.
				if (pl == null) {
					pl = twpl;
				} else {
					if (twpl != null) {
						pl.addAll(twpl);
						Collections.sort(pl);
					}
				}
			} catch (Exception ex) {

			}
			return pl;
		}

		@Override
		protected void onPostExecute(Vector<PostVO> result) {
			super.onPostExecute(result);
			
			// New posts are appended to postList only and are not written to the database.
			if (result != null && result.size() > 0) {
				postList.addAll(result);
				if (mListener != null)
					mListener.onChangePostListNotify(false, true);
			} else {
				if (mListener != null)
					mListener.onChangePostListNotify(false, false);
			}
		}

	}

	public Vector<PostVO> getPostList() {
		return postList;
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void startGetPostById(String playerId, String PostId, String postType) {
		// Any null argument reports an empty error and starts no task.
		if (postType == null || PostId == null || playerId == null){
			if (mListener != null)
				mListener.onPostLoadError("");
			return;
		}
		this.playerId = playerId;
		GetPostTask task = new GetPostTask(this);
		String url = "";
		if (postType.equals(FACEBOOK_POST)) {
			String token = "";
			try {
				token = URLEncoder.encode(
						WebServiceConfig.getFBAccessToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				token = WebServiceConfig.getFBAccessToken();

			}
			url = WebServiceConfig.getGraphUrl() + PostId + "?access_token="
					+ token;
		} else if (postType.equals(TWITTER_POST)) {
			url = PostId;
		}

		task.execute(new String[] { postType, url });
	}

	@Override
	public void onPostLoaded(PostVO post) {
		try{
			int insertStatus = dbHelper.getPostTable().addOrUpdatePost(post, playerId);
			// A stored post goes to the front of postList; a failed insert or an exception falls
			// through to onPostLoadError.
			if (insertStatus > 0){
				if (postList == null)
					postList = new Vector<PostVO>();
				postList.insertElementAt(post, 0);
				if (mListener != null){
					mListener.onPostListLoaded();
				}
				return;
			}	
		}catch (Exception ex){
			WFLog.getInstance().logD(ex.toString());
		}
		
		if (mListener != null)
			mListener.onPostLoadError("");
	}
}
