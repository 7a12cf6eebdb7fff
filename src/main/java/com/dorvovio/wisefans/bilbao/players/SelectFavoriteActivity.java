/*
 * Lets the user pick favorite players from a grid and saves the picks when Done is tapped.
 * onCreate builds a PlayerProxy and the views, then GetPlayerData loads players off the UI thread
 * and hands them to FavoriteAdapter through values. Each grid tap flips a player's is_favorite
 * flag and reports it to onChange, which keeps listChange as the players toggled an odd number of
 * times. reset replays that list through the proxy in one direction or the other, and the Back and
 * Done paths choose the direction and the activity result.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.ActivityBase;
import com.dorvovio.wisefans.bilbao.model.PlayerProxy;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.players.view.FavoriteAdapter;
import com.dorvovio.wisefans.bilbao.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SelectFavoriteActivity extends ActivityBase implements View.OnClickListener, FavoriteListener {

	/**
	 * Created in onCreate before setupViews, so it exists before any tap can reach reset or
	 * onClick.
	 */
	private PlayerProxy proxy;

	private RelativeLayout rlBack;
	private RelativeLayout rlDone;

	private TextView title;
	private GridView mGridView;

	/**
	 * The same list object goes to the adapter and is later cleared and refilled in place, so the
	 * adapter reads the latest load.
	 */
	private ArrayList<PlayerVO> values;

	private FavoriteAdapter adapter;
	/**
	 * Null until the first tap; holds at most one entry per player id, each the same object whose
	 * is_favorite the adapter flipped.
	 */
	private ArrayList<PlayerVO> listChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_favorite_list);

		proxy = new PlayerProxy(SelectFavoriteActivity.this);

		setupViews();
	}

	public void setupViews() {
		addHeaderDetail();
		mGridView = (GridView) findViewById(R.id.grid_player);
		rlBack = (RelativeLayout) findViewById(R.id.btn_back);
		rlDone = (RelativeLayout) findViewById(R.id.btn_done);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(getString(R.string.choose_players));
		rlDone.setVisibility(View.VISIBLE);

		rlBack.setOnClickListener(this);
		rlDone.setOnClickListener(this);
		// Starts the async load last, after the views it fills are bound.
		new GetPlayerData().execute();
	}

	public void display() {
		// The first non-empty load creates the adapter; later loads only refill it.
		if (adapter == null) {
			adapter = new FavoriteAdapter(this, values, SelectFavoriteActivity.this);
			mGridView.setAdapter(adapter);
		} else {
			adapter.refill(values);
		}
	}

	class GetPlayerData extends AsyncTask<Void, Void, Vector<PlayerVO>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Vector<PlayerVO> doInBackground(Void... params) {
			// A non-empty list from PlayerProxy is returned as is, without the status filter or
			// the sort below.
			Vector<PlayerVO> result = PlayerProxy.getPlayerList();

			if (result == null || result.size() == 0) {

				if (result == null)
					result = new Vector<PlayerVO>();

				// Fallback order: the local database first, then Transporter's CDN data only if
				// the database gives nothing.
				Vector<PlayerVO> tmp = DBHelper.getInstance().getPlayerTable().getAllPlayers();
				if (tmp == null || tmp.size() == 0)
					tmp = Transporter.getInstance().getPlayerCDNData();

				if (tmp != null) {
					for (PlayerVO playerVO : tmp) {
						// Only players whose status is exactly "actived" are kept.
						if (playerVO.status.equals("actived"))
							result.add(playerVO);
					}
					// Sorting happens only on this fallback path.
					sortPlayer(result);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Vector<PlayerVO> result) {
			// A null or empty result leaves values and the grid as they were.
			if (result != null && result.size() > 0) {
				if (values == null) {
					values = new ArrayList<PlayerVO>();
				} else {
					values.clear();
				}
				values.addAll(result);
				display();
			}
			super.onPostExecute(result);
		}

	}

	private static void sortPlayer(Vector<PlayerVO> list) {
		if (list != null) {
			Comparator<PlayerVO> comparator = new Comparator<PlayerVO>() {

				@Override
				public int compare(PlayerVO lhs, PlayerVO rhs) {
					// String.compareTo orders by character code, so uppercase names sort before
					// lowercase ones: "Zulu" comes ahead of "alpha".
					return lhs.popular_name.compareTo(rhs.popular_name);
				}
			};

			Collections.sort(list, comparator);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back undoes the toggles through the proxy before closing with RESULT_CANCELED.
			reset(true);
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		case R.id.btn_done:

			if (Utils.checkNetworkAvailable(SelectFavoriteActivity.this)) {
				showProgressDialog(getString(R.string.please_wait));
				// Toggles are applied through the proxy before the server update; the failure
				// callback replays them in reverse with reset(true).
				reset(false);
				// The server is asked only when something was toggled; otherwise nothing is sent
				// and the result is RESULT_CANCELED.
				if (listChange != null && listChange.size() > 0) {
					proxy.updateFavoriteChange(true, new UpdateListener() {

						@Override
						public void onfail() {
							reset(true);
							closeProgressDialog();
							Toast.makeText(SelectFavoriteActivity.this,
									getString(R.string.change_status_push_Settings_failed), Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_CANCELED);
							finish();
						}

						@Override
						public void onComplete() {
							closeProgressDialog();
							Toast.makeText(SelectFavoriteActivity.this,
									getString(R.string.change_status_push_Settings_success), Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				} else {
					reset(true);
					closeProgressDialog();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			} else {
				// Without a network nothing is sent and the local toggles are undone before
				// closing with RESULT_CANCELED.
				reset(true);
				showToastMassage(getString(R.string.msg_no_network));
				setResult(Activity.RESULT_CANCELED);
				finish();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Calls the proxy once per player in listChange, chosen by its current is_favorite: with reset
	 * true a player now at 0 is added and one at 1 removed, undoing the taps; with false the call
	 * matches the new flag. The is_favorite fields are not touched, and a null or empty listChange
	 * makes this do nothing.
	 */
	public void reset(boolean reset) {
		if (listChange != null && listChange.size() > 0) {
			for (PlayerVO playerVO : listChange) {

				if (reset) {
					if (playerVO.is_favorite == 0) {
						proxy.addFavorite(playerVO);
					} else {
						proxy.removeFavorite(playerVO, true);
					}
				} else {
					if (playerVO.is_favorite == 0) {
						proxy.removeFavorite(playerVO, true);
					} else {
						proxy.addFavorite(playerVO);
					}
				}
			}
		}
	}

	/**
	 * Keeps one entry per player id. A repeat toggle puts the player back to its starting value,
	 * so it drops the entry.
	 */
	@Override
	public void onChange(PlayerVO player) {
		if (listChange != null) {
			// Removing inside the for-each works only because the method returns right after,
			// before the iterator advances.
			for (PlayerVO obj : listChange) {
				if (obj.id.equals(player.id)) {
					listChange.remove(obj);
					return;
				}
			}
			listChange.add(player);
		} else {
			listChange = new ArrayList<PlayerVO>();
			listChange.add(player);
		}
	}

	/**
	 * Callback for proxy.updateFavoriteChange; both branches in onClick close the progress dialog
	 * and finish the activity.
	 */
	public interface UpdateListener {
		void onComplete();

		void onfail();
	}
}
