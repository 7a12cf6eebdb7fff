/*
 * Shows one player's header (name, photo, favourite toggle) above that player's social post feed,
 * and can jump to one post named in the launching intent. onCreate reads the intent extras and
 * starts LoadCurrentPlayerTask, which finds the player and only then creates the PostProxy and
 * PlayerProxy. The PostProxy then calls back into onPostListLoaded, onPostLoadError and
 * onChangePostListNotify as local and server posts arrive. Pull-to-refresh and load-more both
 * refuse to start while isLoadingFromServer is set. Favourite taps are sent to the server on back
 * only when they leave a net change.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.ActivityBase;
import com.dorvovio.wisefans.bilbao.app.SignUpActivity;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.PostProxy;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.players.view.PostListAdapter;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.dorvovio.wisefans.bilbao.util.ScreenUtil;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.dorvovio.wisefans.bilbao.view.AnimMessage;
import com.dorvovio.wisefans.bilbao.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PlayerDetailActivity extends ActivityBase implements PostProxy.PostProxyListener{

	/**
	 * Intent extra keys. onCreate reads the extras bundle without a null check, so the launching
	 * intent must carry one; POST_ID may be null or empty, meaning no post to jump to.
	 */
	public static final String PLAYER_ID 	    = "PLAYER_ID";
	public static final String POST_ID 	   		= "POST_ID";
	public static final String POST_TYPE 	   	= "POST_TYPE";
	public static final String POST_PROXY 	   	= "POST_PROXY";
	public static final String PLAYER_OBJECT 	= "PLAYER_OBJECT";
	/**
	 * Session-store key holding how many times the hint animation has already played.
	 */
	public static final String DETAIL_MESSAGE_COUNT = "social_detail_count";
	public static final int REQUEST_FB_COMMENT = 11;
	
	private PullToRefreshListView posts_listview;
	private PostListAdapter post_list_adapter;
	private FacebookShare fbShare;
	private ImageView player_image, fav_image;
	private TextView title, player_name, txt_no_fb_tw;
	private String playerId, postId, postType;
	/**
	 * First visible list row saved by setCurrentPosition; onPostListLoaded restores it when it is
	 * not 0.
	 */
	private int currentPosition;
	/**
	 * True only when the favourite state differs from the one the screen opened with, because
	 * every add or remove flips it.
	 */
	private boolean updatedFavorite;
	private View footerView;
	private AnimMessage animMessage;
	private final int MAX_COUNT_ANIMATION = 3;
	private String TAG = PlayerDetailActivity.class.getName();
	private WKSessionStores stores;
	/**
	 * Set by LoadCurrentPlayerTask; the post callbacks and click handlers read its facebook,
	 * twitter and id fields directly.
	 */
	private PlayerVO currentPlayer = null;
	protected ImageLoader playerImageLoader;
	protected PlayerProxy playerProxy = null;
	/**
	 * Static, so PostProxy callbacks reach it through the class; it stays null until
	 * LoadCurrentPlayerTask finishes.
	 */
	public static PostProxy postProxy = null;	
	private DisplayImageOptions mDisplayImageOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Clears a proxy left by an earlier instance, so nothing uses it before this instance
		// creates its own.
		postProxy = null;
		stores = WKSessionStores.getIntance();
		updatedFavorite = false;
		Bundle extras = getIntent().getExtras();
		playerId = extras.getString(PLAYER_ID);
		postId = extras.getString(POST_ID);
		postType = extras.getString(POST_TYPE);
		
		fbShare = new FacebookShare(PlayerDetailActivity.this);
		// The Facebook UI helper gets the saved state here; the lifecycle overrides below forward
		// each later event to it.
		fbShare.getUiHelper().onCreate(savedInstanceState);
		fbShare.obtainAccessToken();
		
		// Send logEventFlurryAgent values.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "Player Detail");
		params.put("id", playerId);
		this.logEventFlurryAgent("Notification Opened", params);
		
		if (Utils.isTablet(this))
		{
			setContentView(R.layout.player_detail_layout_600dp);			
		}
		else
		{
			// Only the phone layout needs mScreenUtil, and it is created once and kept.
			if (mScreenUtil == null)
			{
				mScreenUtil = new ScreenUtil(this);
			}
			setContentView(R.layout.player_detail_layout_360dp);
		}
		
		player_name = (TextView) findViewById(R.id.message_player_name);
		player_image = (ImageView) findViewById(R.id.message_player_image);
		fav_image = (ImageView) findViewById(R.id.message_player_favourite);
		animMessage = (AnimMessage) findViewById(R.id.anim_msg);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One footer view is inflated and reused; while it is attached to the list, loadMorePost
		// treats a load as already running.
		footerView = inflater.inflate(R.layout.view_post_loading_footer, null);
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// All post loading waits for this task, since the proxies are created in its
		// onPostExecute.
		new LoadCurrentPlayerTask().execute(playerId);
	}

	/**
	 * Called by PostProxy when a post list is ready, and again by onPostLoadError. It binds the
	 * list, sets up pull-to-refresh, and on the first pass asks the server for fresh posts. If
	 * POST_ID named a post, it scrolls to it, fetching it from the server when the database lacks
	 * it.
	 */
	@Override
	public void onPostListLoaded()
	{
		closeProgressDialog();
		Vector<PostVO> postList = postProxy.getPostList();
		posts_listview = (PullToRefreshListView) findViewById(R.id.player_message_list);
		boolean hasFBTW = false;
		txt_no_fb_tw = (TextView) findViewById(R.id.no_fb_tw_msg);
		if(postList != null &&posts_listview != null)
		{		
			// A player with neither handle gets the notice text, and hasFBTW stays false so a
			// missing post is not requested from the server.
			if(currentPlayer.facebook.length()==0 && currentPlayer.twitter.length() == 0)
			{
				txt_no_fb_tw.setVisibility(View.VISIBLE);
			}
			else
			{
				hasFBTW = true;
				txt_no_fb_tw.setVisibility(View.GONE);
			}
			post_list_adapter = new PostListAdapter(PlayerDetailActivity.this, postList, currentPlayer);
			posts_listview.setAdapter(post_list_adapter);
			posts_listview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
			{
				@Override
				public void onRefresh() 
				{
					// A second pull while a request runs only closes the pull header; the running
					// request finishes it later.
					if (isLoadingFromServer)
					{
						Toast.makeText(PlayerDetailActivity.this, getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
						posts_listview.onRefreshComplete();
						return;
					}
					
					 // With no Facebook or Twitter handle there is nothing to fetch, so the pull
					 // is ended at once.
					 if (currentPlayer.facebook.length() <= 0 && currentPlayer.twitter.length() <= 0)
					{
						posts_listview.onRefreshComplete();
						closeProgressDialog();
						return;
					}
					refreshDataFromServer();
				}
			});
			
			// isFirstTime limits this automatic refresh to the first list load of this instance;
			// it is skipped when a specific post is to be shown.
			if (TextUtils.isEmpty(postId) && isFirstTime && (currentPlayer.facebook.length() > 0 || currentPlayer.twitter.length() > 0))
			{
				isFirstTime = false;
				refreshDataFromServer();				
			}
		}
		
		if (postId != null && postId.length() > 0)
		{
			// The database is checked first; only a post missing there is requested from the
			// server below.
			PostVO post = DBHelper.getInstance().getPostTable().getPostById(currentPlayer.id, postId);
			if (post != null) {
				int tmpPosition = -1;
				for (int i = 0; i < postList.size(); i++) {
					PostVO vo = postList.get(i);
					if (vo.id.equals(postId)) {
						tmpPosition = i;
						break;
					}
				}
				
				WFLog.getInstance().logD(TAG, "onPostListLoaded tmpPosition=" + tmpPosition);
				
				// A stored post not in the current list is appended. For example, with 5 posts it
				// goes to index 5, the count becomes 6, and tmpPosition is 5.
				if (tmpPosition == -1) 
				{
					postList.add(post);
					post_list_adapter.notifyDataSetChanged();
					tmpPosition = post_list_adapter.getCount() - 1;
				}
				// The pull-to-refresh header occupies row 0, so post index 2 becomes selection 3.
				final int position = tmpPosition + 1; // Add header view position
				WFLog.getInstance().logD(TAG, "onPostListLoaded position=" + position);
				posts_listview.clearFocus();
				// Posted so the selection happens after the list has laid out the new adapter.
				posts_listview.post(new Runnable() 
				{
					public void run() 
					{
						posts_listview.requestFocusFromTouch();
						posts_listview.setSelection(position);
						posts_listview.requestFocus();
					}
				});
				// Cleared so later calls of this method do not jump again.
				postId = null;
				return;
			}
			
			if(Utils.checkNetworkAvailable(PlayerDetailActivity.this)&& hasFBTW)
			{
				showProgressDialog(getString(R.string.msg_loading));
				// postId is cleared before the request, so when onPostLoadError calls this method
				// again it does not repeat the fetch.
				String requestedId = postId;
				postId = null;
				postProxy.startGetPostById(currentPlayer.id, requestedId, postType);
			}
			else
				Toast.makeText(PlayerDetailActivity.this, R.string.msg_no_network, Toast.LENGTH_LONG).show();
			postId = null;
		}
		if(currentPosition != 0)
			correctSelectedListItem(currentPosition);
	}

	/**
	 * Shows the server message, when there is one, after the not-found text, then redraws the
	 * list; postId is already null, so no retry follows.
	 */
	@Override
	public void onPostLoadError(String errorMessage) 
	{
		if (errorMessage != null)
		{
			showToastMassage(getString(R.string.post_not_found)+"\n"+errorMessage);
		}
		else
		{
			showToastMassage(R.string.post_not_found);
		}
		
		closeProgressDialog();
		onPostListLoaded();
	}
	
	/**
	 * Without network it only ends the pull. Otherwise it sets isLoadingFromServer, which
	 * onChangePostListNotify clears when the proxy reports back.
	 */
	private void refreshDataFromServer()
	{
		if (!Utils.checkNetworkAvailable(this))
		{				
			Toast.makeText(this, getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
			posts_listview.onRefreshComplete();
			return;
		}
		
		isLoadingFromServer = true;
		showLoading(this);
		postProxy.startUpdatePosts(currentPlayer);
	}
	
	/**
	 * Each toggle flips updatedFavorite. For example, adding and then removing leaves it false, so
	 * onBackPressed sends nothing.
	 */
	private void removeFavorite(PlayerVO player) {
		playerProxy.removeFavorite(player, true);
		updatedFavorite = !updatedFavorite;
	}
	
	private void addFavorite(PlayerVO player) {
		playerProxy.addFavorite(player);
		updatedFavorite = !updatedFavorite;
	}
	
	/**
	 * Runs only with network, no server load in progress, a bound list, no footer attached, and at
	 * least one social handle. The footer doubles as the in-progress marker until
	 * onChangePostListNotify removes it.
	 */
	public void loadMorePost() 
	{
		if (!Utils.checkNetworkAvailable(PlayerDetailActivity.this) || isLoadingFromServer || posts_listview == null || posts_listview.getFooterViewsCount() != 0 ||
			(TextUtils.isEmpty(currentPlayer.facebook) && TextUtils.isEmpty(currentPlayer.twitter))) return;
		isLoadingFromServer = true;
		posts_listview.addFooterView(footerView);
		postProxy.loadMorePost(currentPlayer);
	}
	
	/**
	 * Ends a refresh or load-more. It drops the footer, stores whether more posts can be loaded,
	 * clears the loading flag, and redraws the adapter on the UI thread. The pull header is closed
	 * only when isPullUpdate is true.
	 */
	@Override
	public void onChangePostListNotify(boolean isPullUpdate, boolean canLoadMore) 
	{
		if (posts_listview != null && posts_listview.getFooterViewsCount() > 0) 
		{
			posts_listview.removeFooterView(footerView);
		}
		canLoadMorePostFB = canLoadMore;
		hideLoading(this);
		isLoadingFromServer = false;
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (post_list_adapter != null) 
				{
					post_list_adapter.notifyDataSetChanged();
				}
			}
		});
		if (posts_listview != null && isPullUpdate) 
		{
			posts_listview.onRefreshComplete();
			closeProgressDialog();
		}
	}
	
	/**
	 * Loads the player on a background thread, then fills the header, wires the favourite toggle,
	 * and starts the local post load on the UI thread.
	 */
	class LoadCurrentPlayerTask extends AsyncTask<String, Void, PlayerVO> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showLoadingControl(PlayerDetailActivity.this);
		}

		@Override
		protected PlayerVO doInBackground(String... params) {
			
			// Written from the background thread; onPostExecute reads the field, not the returned
			// result.
			currentPlayer = DBHelper.getInstance().getPlayerTable()
					.getPlayer(params[0]);
			if (currentPlayer == null)
			{
				// The player handed over through the application is taken once and then cleared,
				// so a later open does not pick it up again.
				WISeFansApp app = (WISeFansApp)getApplicationContext();
				currentPlayer = app.getCurrentPlayer();
				app.setCurrentPlayer(null);
			}
			
			return currentPlayer;
		}

		@Override
		protected void onPostExecute(PlayerVO result) {
			super.onPostExecute(result);
			Utils.hideLoadingControl(PlayerDetailActivity.this,
					PlayerDetailActivity.class.getSimpleName());

			playerImageLoader = ImageLoader.getInstance();
			mDisplayImageOptions = ImageUtils.getDisplayImageOptions(R.drawable.bg_bio_default, R.drawable.bg_bio_default);
			postProxy = new PostProxy(PlayerDetailActivity.this);
			playerProxy = new PlayerProxy(PlayerDetailActivity.this);
			if(currentPlayer!=null)
			{
				player_name.setText(currentPlayer.popular_name);
				playerImageLoader.displayImage(currentPlayer.image, player_image, mDisplayImageOptions, new ImageLoadingListener() 
				{
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Fall back to the bundled player image
						playerImageLoader.displayImage("assets://player_images/" + currentPlayer.id + ".jpg", player_image, mDisplayImageOptions);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});	
								
				if (currentPlayer.is_favorite == 1) 
				{
					fav_image
							.setBackgroundResource(R.drawable.ic_playerdetail_favorite);
				}
				else
				{
					fav_image
							.setBackgroundResource(R.drawable.ic_playerdetail_unfavorite);
				}
				
				// Writes the loaded player back to the database before the server call.
				DBHelper.getInstance().getPlayerTable()
						.updatePlayer(currentPlayer);
				// When the server reports the view, onPlayerDetailChanged re-syncs the favourite
				// icon with is_favorite.
				playerProxy.startPostPlayerView(currentPlayer,
						new PlayerProxy.UpdatePlayerViewListener() 
						{
							@Override
							public void onUpdateView() 
							{
								onPlayerDetailChanged();
							}

							@Override
							public void onLoadFail() 
							{
								closeProgressDialog();
							}
						});
				
				fav_image.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Any favourite tap marks "update_database" in the session store,
						// whichever way it goes.
						stores.saveBoolean("update_database", true);
						if (currentPlayer.is_favorite == 1) 
						{
							currentPlayer.is_favorite = 0;
							v.setBackgroundResource(R.drawable.ic_playerdetail_unfavorite);
							removeFavorite(currentPlayer);
						} 
						else 
						{
							currentPlayer.is_favorite = 1;
							v.setBackgroundResource(R.drawable.ic_playerdetail_favorite);
							addFavorite(currentPlayer);
						}
					}
				});
				
				// get local posts
				postProxy.startGetLocalPosts(currentPlayer.id);
			}
			
			// Display anim message
			Spanned spanned = null;
			// The hint text is built only for players who are not favourites; for favourites
			// spanned stays null.
			if (currentPlayer != null && currentPlayer.is_favorite == 0) 
			{
				spanned = Html.fromHtml(
						getString(R.string.social_players_detail_main), 
						new ImageGetter(), null);
				animMessage.setVisibility(View.VISIBLE);
			}
			else
			{
				animMessage.setVisibility(View.GONE);
			}
			// The count is saved before each play. From 0 it plays and saves 1; once 3 is stored,
			// later opens hide the message.
			int playerDetailCount = stores.getInt(DETAIL_MESSAGE_COUNT, 0);
			if (playerDetailCount < MAX_COUNT_ANIMATION) 
			{
				animMessage.setContentMessage(spanned);
				animMessage.start();
				playerDetailCount++;
				
				if (playerDetailCount <= MAX_COUNT_ANIMATION) 
				{
					stores.saveInt(DETAIL_MESSAGE_COUNT, playerDetailCount);
				}
			}
			else
			{
				animMessage.setVisibility(View.GONE);
			}
			
			// posts_listview is assigned only in onPostListLoaded, so this triggers a refresh only
			// if the list is already bound.
			if (posts_listview != null)
			{
				showProgressDialog(getString(R.string.msg_loading));
				posts_listview.onRefresh();
			}
			
		}

	}

	/**
	 * Supplies the inline images named in the hint HTML. Only two source names map to drawables;
	 * any other returns null.
	 */
	class ImageGetter implements Html.ImageGetter {
		public ImageGetter() {
		}

		@Override
		public Drawable getDrawable(String source) 
		{
			int id = 0;
			if (source.equals("social_favorites.png")) 
			{
				id = R.drawable.ic_playerdetail_favorite;
			}
			else if (source.equals("social_all_players.png")) 
			{
				id = R.drawable.ic_player_unfavorite;
			}
			else 
			{
				return null;
			}
			// Get drawable by id
			Drawable d = getResources().getDrawable(id);
			// Html only draws a drawable that has bounds, so its intrinsic size is used.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}
	
	/**
	 * Looks the favourite view up again and sets its icon from currentPlayer.is_favorite.
	 */
	public void onPlayerDetailChanged()
	{
		ImageView fav_image = (ImageView) findViewById(R.id.message_player_favourite);
		if (currentPlayer.is_favorite == 1) {
			fav_image.setBackgroundResource(R.drawable.ic_playerdetail_favorite);
		} else {
			fav_image.setBackgroundResource(R.drawable.ic_playerdetail_unfavorite);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		fbShare.getUiHelper().onResume();
	}
	
	/**
	 * Scrolls back to a saved row only if the adapter still has more rows than that index. The
	 * value came from getFirstVisiblePosition, so no header offset is added; any exception is only
	 * logged.
	 */
	private void correctSelectedListItem(final int position) 
	{
		try
		{
			if (posts_listview != null && post_list_adapter.getCount() > position) 
			{
				posts_listview.clearFocus();
				posts_listview.post(new Runnable() 
				{
					public void run() 
					{
						posts_listview.requestFocusFromTouch();
						posts_listview.setSelection(position);
						posts_listview.requestFocus();
					}
				});
			}
		}
		catch (Exception ex)
		{
			WFLog.getInstance().logE(TAG, ex.toString());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		fbShare.getUiHelper().onPause();
	}

	@Override
	public void onBackPressed() {
		// A net change of the favourite goes to the server, as the favourites picker sends it.
		if (updatedFavorite) {
			// Sent once on leaving, and only when updatedFavorite shows a net change.
			playerProxy.updateFavoriteChange(true, null);
		}
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    fbShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
	    if (post_list_adapter != null)
	    {
	    	// Rows are redrawn so they reflect whatever the returning activity changed.
	    	post_list_adapter.notifyDataSetChanged();
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fbShare.getUiHelper().onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fbShare.getUiHelper().onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	public FacebookShare getFbShare() {
		return fbShare;
	}
	
	public PlayerVO getCurrentPlayer()
	{
		return currentPlayer;
	}
	
	/**
	 * A logged-out user is sent to sign-up instead, and the like is not performed.
	 */
	public void doLikePlayer(PlayerVO fb_player)
	{
		if (WFAccountProxy.getInstance().isLoggedIn())
		{
			playerProxy.likePlayer(fb_player);
		}
		else
		{
			Intent i = new Intent(this, SignUpActivity.class);
			startActivity(i);
	
		}
	}
	
	/**
	 * Set by refresh and load-more, cleared by onChangePostListNotify; the pull listener and
	 * loadMorePost check it.
	 */
	public boolean isLoadingFromServer = false;
	/**
	 * Lets onPostListLoaded start the automatic server refresh once.
	 */
	private boolean isFirstTime = true;
	/**
	 * Last canLoadMore value reported by PostProxy.
	 */
	public boolean canLoadMorePostFB = true;
	private LayoutInflater inflater = null;
	
	/**
	 * Saves the first visible row so the next onPostListLoaded can return to it; with no list
	 * bound, the old value is kept.
	 */
	public void setCurrentPosition() 
	{
		if(posts_listview!=null)
			currentPosition = posts_listview.getFirstVisiblePosition();
	}
}
