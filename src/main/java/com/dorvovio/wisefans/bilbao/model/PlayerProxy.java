/*
 * Keeps process-wide player lists (all, shown, hidden, favorite, and a separate copy for the sosie
 * view) in static Vectors shared by every PlayerProxy instance, filled from a server task, a
 * bundled raw resource or the local database. Each full load passes through onPlayerListLoaded,
 * which attaches each player's stored post, splits players into show, hide and favorite buckets,
 * optionally writes them to the database, notifies the load listener and records the update time.
 * Background sync merges server changes into the full list by id. Posts go through PostPlayerTask,
 * whose callbacks clear isPosting and notify the listeners.
 */
package com.dorvovio.wisefans.bilbao.model;

import android.content.Context;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.GetPlayerTask;
import com.dorvovio.wisefans.bilbao.model.task.GetPlayerTaskListener;
import com.dorvovio.wisefans.bilbao.model.task.PostPlayerTask;
import com.dorvovio.wisefans.bilbao.model.task.PostPlayerTaskListener;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.players.LoadPlayerListenter;
import com.dorvovio.wisefans.bilbao.players.PlayerController;
import com.dorvovio.wisefans.bilbao.players.PlayersFragment;
import com.dorvovio.wisefans.bilbao.players.SelectFavoriteActivity;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Acts as the callback for both the get task and the post task; instance fields hold listeners and
 * flags, while the player lists are static and outlive any one proxy.
 */
public class PlayerProxy implements GetPlayerTaskListener, PostPlayerTaskListener {

	private Context mContext = null;

	// cac danh sach cau thu
	private static Vector<PlayerVO> hideList = null;
	private static Vector<PlayerVO> showList = null;
	private static Vector<PlayerVO> allPlayerList = null;
	private static Vector<PlayerVO> favoriteList = null;
	/**
	 * Rebuilt only when null or when getPlayerListSosie is asked for a first load; otherwise the
	 * same Vector is re-sorted and returned.
	 */
	private static Vector<PlayerVO> showListSosie = null;
	private static boolean isPlayersInfoUpdated = false;
	private SelectFavoriteActivity.UpdateListener listener;

	// fragment
	private PlayersFragment mFragment = null;

	/**
	 * Decides whether onPlayerListLoaded writes the list to the database: true for server and
	 * raw-resource loads, false for loads that came from the database itself.
	 */
	private boolean isUpdateDB = false;

	private DBHelper dbHelper = null;

	// data load listener
	private LoadPlayerListenter dataListener = null;

	/**
	 * Set only by startPostPlayerView and cleared by every post callback.
	 */
	private boolean isPosting = false;

	private UpdatePlayerViewListener mUpdateViewListener = null;

	/**
	 * Receives the view count returned by the server in onPostPlayerDone.
	 */
	private PlayerVO currentPlayer = null;

	public PlayerProxy(Context activity) {
		this.mContext = activity;
		dbHelper = DBHelper.getInstance();
		initVariables();
	}

	public PlayerProxy(Context activity, LoadPlayerListenter l) {
		dataListener = l;
		mContext = activity;
		dbHelper = DBHelper.getInstance();
		initVariables();
	}

	public PlayerProxy(Context activity, PlayersFragment ctrl, LoadPlayerListenter l) {
		mFragment = ctrl;
		dataListener = l;
		dbHelper = DBHelper.getInstance();
		mContext = activity;
		initVariables();
	}

	/**
	 * Creates only the lists that are null, so a new proxy keeps whatever earlier instances
	 * already loaded.
	 */
	private void initVariables() {
		if (favoriteList == null) {
			favoriteList = new Vector<PlayerVO>();
		}

		if (hideList == null) {
			hideList = new Vector<PlayerVO>();
		}

		if (showList == null) {
			showList = new Vector<PlayerVO>();
		}
	}

	/**
	 * goi service lay danh sach cau thu tu server
	 */
	public void startGetPlayer() {
		GetPlayerTask getTask = new GetPlayerTask(this);
		// Set before execute so the result, delivered to onPlayerListLoaded, is saved to the
		// database; a failure arrives in onPlayerListError instead.
		isUpdateDB = true;
		getTask.execute();
	}

	public void startGetCachedPlayers() {
		WFLog.getInstance().logD("playerproxy", "startGetCachedPlayers");
		try {
			InputStream is = mContext.getResources().openRawResource(R.raw.cdn_all_players);
			Transporter transporter = Transporter.getInstance();
			Vector<PlayerVO> playerList = transporter.getPlayerCachedData(is);
			this.isUpdateDB = true;
			// Any exception while reading, parsing or handling the list, including one thrown
			// inside onPlayerListLoaded, ends in onDataLoadFail.
			onPlayerListLoaded(playerList);
			is.close();
		} catch (Exception ex) {
			if (this.dataListener != null)
				this.dataListener.onDataLoadFail();

			WFLog.getInstance().logE(ex.toString());
		}
	}

	private PostVO getLatestPost(String playerId) {
		// Asks the post table for one post starting at index 0 and treats it as the player's
		// latest.
		Vector<PostVO> posts = dbHelper.getPostTable().getPostsByIndex(playerId, 0, 1);
		if (posts == null || posts.size() == 0) return null;
		return posts.get(0);
	}

	public void startGetLocalPlayer() {
		// goi load cau thu tu database
		Vector<PlayerVO> allPlayerList = dbHelper.getPlayerTable().getAllPlayers();

		// An empty or missing table reports a local error and leaves the current lists untouched.
		if (allPlayerList == null || allPlayerList.size() == 0) {
			if (dataListener != null) dataListener.onPlayerLoadLocalError();
			return;
		}

		this.isUpdateDB = false;
		onPlayerListLoaded(allPlayerList);
	}

	@Override
	public void onPlayerListLoaded(Vector<PlayerVO> pl) {
		if (pl == null) {
			return;
		}

		// tim va set bai viet moi nhat cho cau thu
		for (PlayerVO p : pl) {
			// One database query per player, so load time grows with the list size.
			PostVO pVO = getLatestPost(p.id);
			if (pVO != null) {
				p.latest_post = pVO.message;
				p.latest_post_time = pVO.updated_time;
				p.latest_post_type = pVO.post_type;
				// The comment count is copied only for posts of type 0; other types keep their
				// previous value.
				if (pVO.post_type == 0)
					p.number_comment_lastest = pVO.FB_comment_count;
			}
		}

		// The full list keeps deleted players; only the buckets below skip them.
		this.allPlayerList = pl;
		if (favoriteList == null) {
			favoriteList = new Vector<PlayerVO>();
		}

		if (hideList == null) {
			hideList = new Vector<PlayerVO>();
		}

		if (showList == null) {
			showList = new Vector<PlayerVO>();
		}

		// Clearing first makes each load a rebuild rather than an append onto earlier contents.
		if (hideList != null)
			hideList.removeAllElements();

		if (showList != null)
			showList.removeAllElements();

		if (favoriteList != null)
			favoriteList.removeAllElements();

		for (int i = 0; i < allPlayerList.size(); i++) {
			PlayerVO player = allPlayerList.get(i);

			if (player.status.equals("deleted"))
				continue;

			// A favorite that is also hidden goes only to hideList: is_favorite 1 with hide 1
			// lands in hideList and not in favoriteList.
			if (player.is_favorite == 1 && player.hide != 1)
				favoriteList.add(player);

			if (player.hide == 1) {
				hideList.add(player);
			} else {
				showList.add(player);
			}
		}

		// luu du lieu ve cau thu lan dau
		if (isUpdateDB) {
			saveDataToDB(allPlayerList);
		}

		// thong bao da tai trong cau thu thanh cong
		if (this.dataListener != null) {
			this.dataListener.onDataLoaded();
		}

		WKSessionStores.getIntance().saveLong("updated_time", WebServiceConfig.getPlayerLastUpdatedTime());
	}

	/**
	 * Buckets are rebuilt from the update batch alone: a batch of two players, one with hide 1,
	 * leaves showList with one entry and hideList with one, whatever the full list holds.
	 */
	public void onUpdatePlayerListLoaded(Vector<PlayerVO> pl) {

		if (pl == null || pl.size() == 0) {
			return;
		}

		if (favoriteList == null) {
			favoriteList = new Vector<PlayerVO>();
		} else {
			favoriteList.removeAllElements();
		}

		if (hideList == null) {
			hideList = new Vector<PlayerVO>();
		} else {
			hideList.removeAllElements();
		}

		if (showList == null) {
			showList = new Vector<PlayerVO>();
		} else {
			showList.removeAllElements();
		}

		for (int i = 0; i < pl.size(); i++) {
			PlayerVO player = pl.get(i);

			// cap nhat danh sach cau thu
			updatePlayerList(this.allPlayerList, player);

			// neu device khong nhan cap nhat cau thu bi xoa
			if (player.status.equals("deleted")) continue;

			if (player.is_favorite == 1 && player.hide != 1) {
				favoriteList.add(player);
			}

			if (player.hide == 1) {
				hideList.add(player);
			} else {
				showList.add(player);
			}
		}

		// cap nhat du lieu db
		saveDataToDB(pl);

		// gui cap ban cap nhat du lieu
		if (mFragment != null)
			mFragment.onChangePlayerListNotify();

		WKSessionStores.getIntance().saveLong("updated_time", WebServiceConfig.getPlayerLastUpdatedTime());
	}


	@Override
	public void onPlayerListError() {
		WFLog.getInstance().logD("playerproxy", "onPlayerListError");
		// A server failure falls back to the players bundled in the raw resource.
		startGetCachedPlayers();
	}

	/**
	 * Fills showListSosie with the same PlayerVO objects as showList, so resetting frPercent to 0
	 * here also resets it on the entries seen through showList.
	 */
	public static Vector<PlayerVO> getPlayerListSosie(boolean isFirst) {

		if (showListSosie == null || isFirst) {
			if (showListSosie == null)
				showListSosie = new Vector<PlayerVO>();

			showListSosie.clear();

			// After destroy showList is null; it is rebuilt from the full list, or from the
			// database when that is empty, keeping only non-hidden players whose status is
			// "actived".
			if (showList == null) {
				showList = new Vector<PlayerVO>();
				Vector<PlayerVO> allPlayer = allPlayerList;
				if (allPlayerList == null || allPlayerList.size() == 0) {
					allPlayer = getAllPlayerList();
				}

				// The new list is empty, which updatePlayerList leaves alone, so the active
				// players are added here.
				for (PlayerVO item : allPlayer) {
					if (item.hide == 1 || !item.status.equals("actived"))
						continue;

					showList.add(item);
				}

				if (showList == null)
					return showListSosie;
			}

			for (PlayerVO player : showList) {
				player.frPercent = 0;
				showListSosie.add(player);
			}
		}

		// Sorting runs on every call, even when the list was not rebuilt.
		sortPlayer(showListSosie);

		return showListSosie;
	}

	/**
	 * Sorts the shared list in place; returns null after destroy until a load runs.
	 */
	public static Vector<PlayerVO> getPlayerList() {
		if (showList != null)
			sortPlayer(showList);

		return showList;
	}

	public static Vector<PlayerVO> getFavoriteList() {
		if (favoriteList != null)
			sortPlayer(favoriteList);

		return favoriteList;
	}

	public static Vector<PlayerVO> getHideList() {
		if (hideList != null)
			sortPlayer(hideList);

		return hideList;
	}

	private void saveDataToDB(Vector<PlayerVO> pl) {
		if (pl == null || pl.size() == 0)
			return;

		dbHelper.getPlayerTable().addPlayerList(pl);
	}

	// xoa cau thu khoi danh sach yeu thich
	public void removeFavorite(PlayerVO vo, boolean updateDB) {

		for (PlayerVO item : favoriteList) {
			if (item.id.equals(vo.id)) {
				// Removing inside the for-each is followed at once by break, so the iterator is
				// never advanced after the change.
				favoriteList.remove(item);
				break;
			}
		}

		// cap nhat gia tri trong danh sach hien thi
		for (PlayerVO item : showList) {
			if (item.id.equals(vo.id)) {
				item.is_favorite = 0;
				break;
			}
		}

		// neu ben controller yeu cau update db
		if (updateDB)
			dbHelper.getPlayerTable().updatePlayer(vo);

	}

	// them cau thu vao danh sach yeu thich
	public void addFavorite(PlayerVO vo) {
		// cap nhat gia tri trong danh sach hien thi
		for (PlayerVO item : showList) {
			if (item.id.equals(vo.id)) {
				item.is_favorite = 1;
				break;
			}
		}

		// kiem tra neu trong danh sach yeu thich da ton tai thi k thuc hien
		// them
		for (PlayerVO item : favoriteList) {
			// A duplicate id returns before the database write and the sort, though the showList
			// flag has already been set.
			if (item.id.equals(vo.id))
				return;
		}

		favoriteList.add(vo);

		dbHelper.getPlayerTable().updatePlayer(vo);

		sortPlayer(favoriteList);
	}

	// thuc hien tac vu gui thong tin ve cau thu nguoi dung yeu cau khong theo doi
	// nua vao server
	public void syncDataToServerInBackground() {

		// goi phuong thuc dong bo du lieu nguoi dung voi server
		if (PlayerController.isStopBackgroundService()) {
			return;
		}

		// Sends the whole cached list, not only changed players.
		Transporter.getInstance().postPlayerData(allPlayerList);

	}

	public void resetPlayerList() {
		sortPlayer(showList);
		sortPlayer(favoriteList);
	}

	private static void sortPlayer(Vector<PlayerVO> list) {
		if (list != null) {
			Comparator<PlayerVO> comparator = new Comparator<PlayerVO>() {
				@Override
				public int compare(PlayerVO lhs, PlayerVO rhs) {
					// Plain String order, case-sensitive: "Zubi" sorts before "aduriz" because
					// uppercase letters come first.
					return lhs.popular_name.compareTo(rhs.popular_name);
				}
			};
			Collections.sort(list, comparator);
		}
	}

	/**
	 * phuong thuc goi background task de cap nhat cau thu moi tu server
	 * */
	public void syncDataFromServerInBackground() {

		// goi phuong thuc dong bo du lieu nguoi dung voi server
		if (PlayerController.isStopBackgroundService()) {
			return;
		}

		// getPlayerData is called directly on the current thread, and its result is merged only
		// when non-null.
		Vector<PlayerVO> pl = Transporter.getInstance().getPlayerData();
		if (pl != null) {
			onUpdatePlayerListLoaded(pl);
		}
	}

	/**
	 * cap nhat thong tin cau thu moi vao danh sach cac cau thu
	 * @param list
	 * @param p
	 */
	private static void updatePlayerList(Vector<PlayerVO> list, PlayerVO p) {
		if (list == null || list.size() == 0)
			return;

		boolean isAdd = false;
		for (int i = 0; i < list.size(); i++) {
			PlayerVO vo = list.get(i);
			if (vo.id.equals(p.id)) {
				list.remove(i);

				// chi them vao lai danh sach cac cau thu khi trang thai
				// dang hoat dong
				if (p.status.equals("actived")) {
					list.insertElementAt(p, i);
					// newVO is p itself, so the post fields are written onto the incoming object.
					PlayerVO newVO = list.get(i);
					newVO.latest_post = vo.latest_post;
					newVO.latest_post_type = vo.latest_post_type;
					newVO.number_comment_lastest = vo.number_comment_lastest;
					newVO.latest_post_time = vo.latest_post_time;
					newVO.uread_count = vo.uread_count;
					isAdd = true;
				}
				break;
			}
		}
		if (p != null && p.status.equals("actived") && !isAdd) list.add(p);
	}

	public void updateFavoriteChange(boolean updated, SelectFavoriteActivity.UpdateListener listener) {

		isPlayersInfoUpdated = updated;
		this.listener = listener;
		// update data lên server
		updatePlayerDataToServer();
	}

	public boolean isFavoriteUpdated() {
		return isPlayersInfoUpdated;
	}


	public void updatePlayerDataToServer() {
		// Skipped while a view-count post is in flight; the result arrives in onPostPlayerListDone
		// or onPostPlayerFailed.
		if (isPosting == false) {
			WFLog.getInstance().logD("PlayerProxy", "updatePlayerDataToServer");
			PostPlayerTask postTask = new PostPlayerTask(this);
			postTask.execute("player_list_info");
		}
	}

	/**
	 * Returns the shared list itself after sorting it in place, or a new empty Vector when the
	 * database also returns null.
	 */
	public static Vector<PlayerVO> getAllPlayerList() {
		if (allPlayerList == null || allPlayerList.size() == 0) {
			allPlayerList = DBHelper.getInstance().getPlayerTable().getAllPlayers();
		}
		Vector<PlayerVO> vector;
		if (allPlayerList == null) {
			vector = new Vector<PlayerVO>();
		}else{
			sortPlayer(allPlayerList);
			vector = allPlayerList;
		}
		return vector;
	}

	@Override
	public void onPostPlayerListDone() {
		isPosting = false;
		if (listener != null) listener.onComplete();
	}

	@Override
	public void onPostPlayerFailed() {
		isPosting = false;
		// Both listeners are told, since this callback serves the list post and the view post
		// alike.
		if (listener != null) {
			listener.onfail();
		}
		if (mUpdateViewListener != null) {
			mUpdateViewListener.onLoadFail();
		}
	}

	@Override
	public void onPostPlayerDone(int count) {
		isPosting = false;
		if (currentPlayer != null) {
			currentPlayer.WF_view_count = count;
			dbHelper.getPlayerTable().updatePlayer(currentPlayer);
		}
		if (mUpdateViewListener != null) {
			mUpdateViewListener.onUpdateView();
		}
		// Cleared only after success; after a failure the listener stays set.
		mUpdateViewListener = null;
	}

	public void startPostPlayerView(PlayerVO player, UpdatePlayerViewListener l) {
		// While a post is in flight the call is ignored and neither the player nor the listener is
		// stored.
		if (isPosting == false) {
			mUpdateViewListener = l;
			currentPlayer = player;
			PostPlayerTask postTask = new PostPlayerTask(this);
			isPosting = true;
			postTask.execute("player", player.id);
		}
	}

	public void likePlayer(PlayerVO playerVO) {

	}

	public interface UpdatePlayerViewListener {
		void onUpdateView();
		void onLoadFail();
	}

	/**
	 * Nulls the static lists for every proxy; showListSosie and the updated flag are kept.
	 */
	public void destroy() {
		allPlayerList = null;
		showList = null;
		hideList = null;
		favoriteList = null;
	}
}
