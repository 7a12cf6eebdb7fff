/*
 * Shows a pull-to-refresh list of players, either the whole roster or only favorites, keeping only
 * entries whose status is "actived". On each resume, initializeData either asks PlayerProxy to
 * load players from local storage, which calls back into onDataLoaded or onPlayerLoadLocalError,
 * or reuses the list already held by PlayerProxy. fillPlayerList then builds the adapter and wires
 * refresh, item-click and switch handlers. Background syncing runs as a loop while the fragment is
 * started: syncData runs the AutoSyncData task, its completion arms a one-shot Timer, and the
 * Timer posts a handler message that calls syncData again. onStop breaks the loop, and
 * isLoadingDataBackground keeps two syncs from overlapping.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.PostProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.vo.ConfigVO;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.view.PlayerListAdapter;
import com.dorvovio.wisefans.bilbao.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.bilbao.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.dorvovio.wisefans.bilbao.view.AnimMessage;
import com.dorvovio.wisefans.bilbao.view.PullToRefreshListView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements the PlayerProxy callbacks onDataLoaded, onDataLoadFail and onPlayerLoadLocalError,
 * and passes itself to PlayerProxy as the listener.
 */
public class PlayersFragment extends BaseFragment implements LoadPlayerListenter {
	private final String EVENT_NAME = "Social";
	private final String TAG = "PlayersFragment";

	// number of times the intro animation has been shown
	public static final String MESSAGE_COUNT = "social_count";
	/**
	 * The Timer task and the handler both use this message code, so one wakeup maps to one
	 * syncData(SYNC_ALL) call.
	 */
	private int START_SYNC_DATA = 0; // used for handler

	/**
	 * Sync types passed through autoSyncData: PULL_UPDATE_ALL also closes the pull-to-refresh
	 * spinner, SYNC_FAVORITE_ONLY fetches posts only for favorites, and any other value fetches
	 * posts for every player.
	 */
	public static final String PULL_UPDATE_ALL = "Pull_update_for_all_player";
	public static final String SYNC_ALL = "Sync_for_all_player";
	public static final String SYNC_FAVORITE_ONLY = "Sync_for_favorite";
	private ViewGroup mRootLayout;
	private PullToRefreshListView player_listview;
	private WKSessionStores stores;
	private boolean resultFlag = false;
	private AnimMessage animMessage;
	/**
	 * The intro animation starts only while the stored count is below this, so it plays at most
	 * three times until the switch button deletes the count.
	 */
	private final int MAX_COUNT_ANIMATION = 3;
	protected PlayerProxy playerProxy = null;
	protected DBHelper dbHelper = null;
	private Vector<PlayerVO> playerList = null;
	/**
	 * True from just before AutoSyncData.execute until that task's onPostExecute; every sync entry
	 * point checks it so only one sync runs at a time.
	 */
	private boolean isLoadingDataBackground;
	/**
	 * Re-entrancy guard so a nested updatePlayerList call does not clear the list while it is
	 * being refilled.
	 */
	private boolean updatingPlayers = false;
	private PostProxy postProxy = null;
	private boolean modeFavorite = false;
	private PlayerVO currentPlayer = null;
	private View rlControl;
	private PlayerListAdapter player_list_adapter;
	private HomeActivity mActivity;
	private TextView tvTitle;
	private ImageView imvSwitchPlayer;
	private HashMap<String, String> pushInfo = null;
	/**
	 * First visible list position, saved when a detail screen is opened; a nonzero value is
	 * restored after the next data load.
	 */
	private int currentPosition = 0;
	private Handler handler;
	private Timer mTimer;
	/**
	 * True between onStart and onStop; onSyncDataCompleted re-arms the timer only while this
	 * holds.
	 */
	private boolean mStarted;
	/**
	 * Keeps rlControl hidden on the very first resume and shows it on later resumes.
	 */
	private boolean mTheFirstResume = true;
	private String title = null;

	/**
	 * The title goes into the arguments Bundle, which Android restores with the fragment; onCreate
	 * reads it back.
	 */
	public static PlayersFragment getInstance(String title) {
		PlayersFragment fg = new PlayersFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fg.setArguments(args);
		return fg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = (getArguments() != null) ? getArguments().getString("title")
				: null;

		stores = WKSessionStores.getIntance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated root is kept across view recreation; only the first call builds views,
		// proxies and the handler.
		if (mRootLayout == null) {
			// Inflate the layout for this fragment
			mRootLayout = (ViewGroup) inflater.inflate(
					R.layout.players_list_layout, container, false);
			isLoadingDataBackground = false;
			playerList = new Vector<PlayerVO>();
			dbHelper = DBHelper.getInstance();
			mActivity = (HomeActivity) getActivity();

			// init handle
			handler = new Handler() {

				public void handleMessage(Message msg) {
					if (msg.what == START_SYNC_DATA) {
						// Drops any queued duplicates so a burst of wakeups triggers a single
						// sync.
						removeMessages(msg.what);
						syncData(SYNC_ALL);
					}

				}
			};

			// These controls belong to the activity's header, not to this fragment's layout, so
			// they are looked up on the activity.
			rlControl = mActivity.findViewById(R.id.social_control);
			tvTitle = (TextView) mActivity.findViewById(R.id.txt_main_title);
			imvSwitchPlayer = (ImageView) mActivity
					.findViewById(R.id.imv_switch_player);

			playerProxy = new PlayerProxy(mActivity, this, this);
			postProxy = new PostProxy(this);

			player_listview = (PullToRefreshListView) mRootLayout
					.findViewById(R.id.player_list);
			// Shows the loading control, waits briefly, then reveals the list.
			new LoadPlayerTask().execute();

		} else {
			// A view that still has a parent cannot be attached again, so the kept root is
			// detached before being returned.
			Utils.updateHeaderLoading(this.getActivity(),
					PlayersFragment.class.getSimpleName());
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}

		// log notification opened event
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Notification Opened",
				articleParams);
		return mRootLayout;
	}

	/**
	 * Reloads from local storage when the "update_database" flag is set or PlayerProxy holds no
	 * players, and clears the flag once the load starts. If neither a proxy nor an activity
	 * exists, nothing loads and the flag stays set for the next call.
	 */
	public void initializeData() {
		if (stores == null)
			stores = WKSessionStores.getIntance();

		boolean flag = stores.getBoolean(
				"update_database", false);
		Vector<PlayerVO> my_player = PlayerProxy.getPlayerList();
		if (flag || my_player == null || my_player.size() == 0) {
			if (playerProxy == null && mActivity != null) {
				playerProxy = new PlayerProxy(mActivity, this, this);
			}
			if (playerProxy != null) {
				playerProxy.startGetLocalPlayer();
				stores.saveBoolean("update_database",
						false);
			}
		} else {
			onDataLoaded();
		}
	}

	public void onSyncDataCompleted() {
		PlayerController.enableBackgroundService();
		// A sync that ends after onStop arms nothing; onStart syncs again.
		if (ConfigVO.isFetchPostBackground() && mStarted) {
			// init Delay message to handler
			initTimer();
		}
	}

	/**
	 * init Delay message
	 */
	private void initTimer() {
		// Cancelling first leaves only one pending delayed sync even if completions arrive back to
		// back.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// One-shot, not repeating: the delay in milliseconds comes from ConfigVO, and the next
		// delay is armed only after the sync it triggers completes.
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(START_SYNC_DATA);
				}
			}
		}, ConfigVO.getPollingTimeBackgroundService());
	}

	/**
	 * If a sync is already running the call is dropped; that running sync's completion arms the
	 * next timer.
	 */
	public void syncData(String type) {
		if (!isLoadingData()) {
			PlayerController.enableBackgroundService();
			autoSyncData(type);
		}
	}

	/**
	 * Cancels the pending timer so it cannot fire right after this sync; the sync's completion
	 * arms a fresh one.
	 */
	public void manualSyncData() {
		if (!isLoadingData()) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}

			PlayerController.enableBackgroundService();
			autoSyncData(SYNC_ALL);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mStarted = true;
		stores.updatePreferenceValue();
		RelativeLayout animContainer = (RelativeLayout) getActivity()
				.findViewById(R.id.anim_container);
		Spanned htmlStr = null;
		if (mActivity == null)
			mActivity = (HomeActivity) getActivity();

		if (modeFavorite) {
			htmlStr = Html.fromHtml(mActivity
					.getString(R.string.social_favorites_main),
					new ImageGetter(), null);
		} else
			htmlStr = Html.fromHtml(
					mActivity.getString(R.string.social_players_main),
					new ImageGetter(), null);

		// Stored play count, e.g. 2 lets the animation play and saves 3, and at 3 the next onStart
		// plays nothing.
		int i = stores.getInt(MESSAGE_COUNT, 0);
		if (animContainer != null) {

			// An animation still in progress is left running rather than restarted.
			if (animMessage != null) {
				if (animMessage.isRunning)
					resultFlag = false;
				else {
					if (i < MAX_COUNT_ANIMATION && !resultFlag) {

						animMessage = new AnimMessage(getActivity());
						animMessage.setVisibility(View.VISIBLE);
						animMessage.setContentMessage(htmlStr);

						animContainer.removeAllViews();
						animContainer.addView(animMessage);
						animMessage.start();
						i++;
						if (i <= MAX_COUNT_ANIMATION)
							stores.saveInt(MESSAGE_COUNT, i);

					}
					resultFlag = false;
				}
			} else {
				if (i < MAX_COUNT_ANIMATION && !resultFlag) {
					animMessage = new AnimMessage(getActivity());
					animMessage.setVisibility(View.VISIBLE);
					animMessage.setContentMessage(htmlStr);
					animContainer.removeAllViews();

					animContainer.addView(animMessage);
					animMessage.start();

					i++;
					if (i <= MAX_COUNT_ANIMATION)
						stores.saveInt(MESSAGE_COUNT, i);
				}
				resultFlag = false;
			}

		}

		// Starts syncing immediately on start; later syncs come from the timer loop.
		if (ConfigVO.isFetchPostBackground())
			syncData(SYNC_ALL);

		// update title
		((HomeActivity) getActivity())
				.updateHeaderBar(HomeActivity.TYPE_PLAYER, title, 1);
	}

	@Override
	public void onStop() {
		super.onStop();
		mStarted = false;
		// disable background service of android system
		PlayerController.disableBackgroundService();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WFLog.getInstance().logD(TAG, "onViewCreated");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (rlControl != null && !mTheFirstResume)
			rlControl.setVisibility(View.VISIBLE);

		// Runs on every resume, so returning from a detail screen refreshes the list or reuses the
		// loaded players.
		initializeData();
		mTheFirstResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * get database helper
	 */
	public DBHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * Has three paths: if a sync is running, it only closes the pull spinner; without network, it
	 * calls onSyncDataCompleted directly so the timer still retries later; otherwise it sets the
	 * busy flag and starts AutoSyncData.
	 */
	public void autoSyncData(String type) {
		if (isLoadingDataBackground) {
			if (player_listview != null
					&& type.equals(PULL_UPDATE_ALL))
				player_listview.onRefreshComplete();
		} else {
			if (Utils.checkNetworkAvailable(mActivity)) {
				// perform our background load
				try {
					isLoadingDataBackground = true;
					AutoSyncData autosync = new AutoSyncData(type);
					autosync.execute(type);
				} catch (Exception ex) {
					WFLog.getInstance().logE(ex.toString());
					// If the task could not start, the busy flag is reset so later syncs are not
					// blocked forever.
					isLoadingDataBackground = false;
					if (player_listview != null
							&& type.equals(PULL_UPDATE_ALL))
						player_listview.onRefreshComplete();
				}
			} else {
				onSyncDataCompleted();
				if (player_listview != null
						&& type.equals(PULL_UPDATE_ALL))
					player_listview.onRefreshComplete();
			}
		}
	}

	/**
	 * Opens the detail screen for the pushed player id with its optional post id and type, then
	 * syncs favorites. pushInfo is cleared only when a player list exists, so onDataLoaded can
	 * retry it after a load.
	 */
	public void openPlayer(HashMap<String, String> pushInfo) {
		String playerId = pushInfo.get("push_player_id");
		String postId = pushInfo.get("push_post_id");
		String postType = pushInfo.get("push_post_type");
		
		Vector<PlayerVO> players = PlayerProxy.getPlayerList();
		if (players != null) {
			for (PlayerVO vo : players) {
				if (vo.id.equals(playerId)) {
					showPlayerDetailScreen(vo, postId, postType);
					
					// following it try to sync data for background service
					PlayerController.enableBackgroundService();
					autoSyncData(SYNC_FAVORITE_ONLY);
					break;
				}
			}
			this.pushInfo = null;
		}
	}

	public boolean isLoadingData() {
		return this.isLoadingDataBackground;
	}

	/**
	 * Refills the same Vector the current adapter holds, then notifies it, so the toggle and
	 * change notifications reuse the existing adapter instead of rebuilding it.
	 */
	private void updatePlayerList() {
		if (!updatingPlayers) {
			updatingPlayers = true;
			if (playerList == null) {
				playerList = new Vector<PlayerVO>();
				player_list_adapter = new PlayerListAdapter(this, playerList);
				player_listview.setAdapter(player_list_adapter);
			} else {
				playerList.clear();
			}

			Vector<PlayerVO> tmpList;
			if (modeFavorite)
				tmpList = PlayerProxy.getFavoriteList();
			else
				tmpList = PlayerProxy.getPlayerList();

			if (tmpList != null) {
				for (PlayerVO p : tmpList) {
					if (p.status.equals("actived")) {
						playerList.add(p);
					}
				}

				player_list_adapter.notifyDataSetChanged();
			}

			updatingPlayers = false;
		}
	}

	/**
	 * Rebuilds the list from scratch, creating a new adapter and rebinding every listener on each
	 * call.
	 */
	private void fillPlayerList() {
		if (playerList == null) {
			playerList = new Vector<PlayerVO>();
		} else {
			playerList.clear();
		}

		Vector<PlayerVO> tmpList;
		if (modeFavorite)
			tmpList = PlayerProxy.getFavoriteList();
		else
			tmpList = PlayerProxy.getPlayerList();

		if (tmpList != null) {
			for (PlayerVO p : tmpList) {
				if (p.status.equals("actived")) {
					playerList.add(p);
				}
			}
		}

		// update header
		if (modeFavorite)
			updateHeader(true);
		else
			updateHeader(false);

		// Each toggle deletes MESSAGE_COUNT, so the intro animation can again play up to three
		// times on later starts.
		imvSwitchPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click can arrive after the fragment is detached, when getString inside
				// updateHeader would fail.
				if (isAdded()) {
					if (modeFavorite) {
						stores.delete(MESSAGE_COUNT);
						updateHeader(false);
						modeFavorite = false;
						updatePlayerList();
					} else {
						stores.delete(MESSAGE_COUNT);
						updateHeader(true);
						modeFavorite = true;
						updatePlayerList();
					}
				}
			}
		});

		if (playerList != null && player_listview != null) {

			player_list_adapter = new PlayerListAdapter(this, playerList);

			player_listview.setAdapter(player_list_adapter);
			player_listview
					.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
						public void onRefresh() {
							// A pull during a running sync shows a toast and closes the spinner at
							// once instead of queuing a second sync.
							if (isLoadingData()) {
								Toast.makeText(
										getActivity(),
										getActivity().getResources()
												.getString(R.string.msg_loading),
										Toast.LENGTH_SHORT).show();
								if (player_listview != null)
									player_listview.onRefreshComplete();
							} else {
								PlayerController.enableBackgroundService();
								autoSyncData(PULL_UPDATE_ALL);
							}
						}
					});

			player_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The click position is one higher than the adapter index, so row 1 maps to
					// item 0.
					PlayerVO player = player_list_adapter
							.getPlayerItem(position - 1);
					if (player != null) {
						// Ad entries open the ads screen (type set to 1) instead of the player
						// detail.
						if (player.getAds() != null) {
							ScrollingAdsItem ads = player.getAds();
							ads.setType(1);
							Intent i = new Intent(mActivity,
									AdsPlayerActivity.class);
							i.putExtra("key_ads_player_item", ads);
							startActivity(i);
						} else {
							showPlayerDetailScreen(player, null, null);
						}

					}

				}
			});

			player_list_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataLoaded() {
		// A list loaded after this fragment left the screen is filled when it is shown again.
		if (!isAdded())
			return;
		fillPlayerList();

		// A pending push is handled only after the list is filled, because openPlayer searches the
		// loaded players.
		if (pushInfo != null) {
			openPlayer(pushInfo);
		}

		if (currentPosition != 0)
			correctSelectedListItem(currentPosition);
	}

	/**
	 * Selects a list row only when position is below the adapter count, e.g. with 10 items
	 * position 12 is ignored. Posting to the list defers the selection until the list can apply
	 * it.
	 */
	private void correctSelectedListItem(final int position) {

		try {
			if (player_listview != null
					&& player_list_adapter.getCount() > position) {
				player_listview.clearFocus();
				player_listview.post(new Runnable() {
					@Override
					public void run() {

						player_listview.requestFocusFromTouch();
						// resets focus so it highlights again
						player_listview.setSelection(position);
						player_listview.requestFocus();
					}
				});
			}
		} catch (Exception e) {
			WFLog.getInstance().logE(TAG, e.toString());
		}
	}

	@Override
	public void onDataLoadFail() {
	}

	@Override
	public void onPlayerLoadLocalError() {
		// If loading from local storage fails, it fetches from the server when online and falls
		// back to cached players otherwise.
		if (Utils.checkNetworkAvailable(mActivity)) {
			playerProxy.startGetPlayer();
		} else
			playerProxy.startGetCachedPlayers();
	}

	/**
	 * May be called from any thread; the refresh runs on the UI thread and only after
	 * fillPlayerList has created an adapter.
	 */
	public void onChangePlayerListNotify() {
		if (mActivity != null && !mActivity.isFinishing()) {
			// notify player list
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (player_list_adapter != null) {
						updatePlayerList();
					}
				}
			});
		}
	}

	public void resetPlayerList() {
		playerProxy.resetPlayerList();
		onChangePlayerListNotify();
	}

	/**
	 * Marks the player as current app-wide and resets and persists its unread count before
	 * launching the detail screen. POST_ID and POST_TYPE are added only when non-empty.
	 */
	public void showPlayerDetailScreen(PlayerVO player, String postId,
			String postType) {
		WISeFansApp appVariable = (WISeFansApp) getActivity()
				.getApplicationContext();

		appVariable.setCurrentPlayer(player);
		currentPlayer = player;

		if (currentPlayer != null && currentPlayer.uread_count > 0) {
			currentPlayer.uread_count = 0;
			DBHelper.getInstance().getPlayerTable()
					.updatePlayer(currentPlayer);
		}

		Intent intent = new Intent(mActivity, PlayerDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("PLAYER_ID", currentPlayer.id);
		
		if (postId != null && postId.length() > 0)
			bundle.putString("POST_ID", postId);
		
		if (postType != null && postType.length() > 0) {
			bundle.putString("POST_TYPE", postType);
		}		
		
		// With no saved position, it selects row 1, the first player row given the one-row offset.
		if (currentPosition == 0)
			correctSelectedListItem(1);
		intent.putExtras(bundle);

		mActivity.startActivity(intent);

		// Captured after launching the detail so the next onDataLoaded restores this scroll
		// position.
		currentPosition = player_listview.getFirstVisiblePosition();

	}

	public void setPushInfo(HashMap<String, String> pushInfo) {
		this.pushInfo = pushInfo;
	}

	/**
	 * Clearing the root forces a fresh inflate and full setup on the next onCreateView.
	 */
	public void destroy() {
		if (playerProxy != null) {
			playerProxy.destroy();
		}

		mRootLayout = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroy();
	}

	// update header
	public void updateHeader(boolean isfavorite) {
		if (isfavorite) {
			tvTitle.setText(getString(R.string.favorite_tab_label)
					.toUpperCase(Locale.getDefault()));
			imvSwitchPlayer.setImageResource(R.drawable.ic_player_favorite);
		} else {
			tvTitle.setText(getString(R.string.player_tab_label).toUpperCase(
					Locale.getDefault()));
			imvSwitchPlayer.setImageResource(R.drawable.ic_player_unfavorite);
		}
	}

	// class update background
	class AutoSyncData extends AsyncTask<String, Void, Integer> {
		private String syncType = "";

		public AutoSyncData(String type) {
			super();
			syncType = type;
		}

		protected Integer doInBackground(String... arg0) {

			// fetch players
			playerProxy.syncDataFromServerInBackground();

			if (syncType.equals(SYNC_FAVORITE_ONLY)) {
				postProxy
						.backgroundGetPlayerPosts(PlayerProxy.getFavoriteList());
			} else
				postProxy.backgroundGetPlayerPosts(PlayerProxy.getPlayerList());
			return 0;
		}

		protected void onPostExecute(Integer result) {
			isLoadingDataBackground = false;
			if (player_listview != null
					&& syncType.equals(PULL_UPDATE_ALL))
				player_listview.onRefreshComplete();

			onSyncDataCompleted();
		}
	}

	/**
	 * Resolves the image names used in the intro HTML strings to drawables; any other source
	 * returns null. Bounds are set to the intrinsic size because Html draws a drawable within its
	 * bounds.
	 */
	class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			int resourceId;
			if (source.equals("social_favorites.png")) {
				resourceId = R.drawable.ic_player_favorite;
			} else if (source.equals("social_all_players.png")) {
				resourceId = R.drawable.ic_player_unfavorite;
			} else
				return null;

			Drawable drawable = getResources().getDrawable(resourceId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	}

	/**
	 * Shows the loading control, sleeps 400 ms on a worker thread, then makes the list visible and
	 * hides the loading control.
	 */
	class LoadPlayerTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Utils.showLoadingControl(PlayersFragment.this.getActivity());
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			player_listview.setVisibility(View.VISIBLE);
			Utils.hideLoadingControl(PlayersFragment.this.getActivity(),
					PlayersFragment.class.getSimpleName());
		}
	}

}
