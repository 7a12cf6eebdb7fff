package com.dorvovio.wisefans.bilbao.match;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Season;
import com.dorvovio.wisefans.bilbao.match.model.Tournament;
import com.dorvovio.wisefans.bilbao.match.widget.AbstractFragmentHolder;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.db.TournamentDataTable;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The matches screen: the tournaments with their seasons and matches are loaded from the server
 * into the tournament, season and match tables and read back, and the matches of the chosen
 * season are listed. A "match" push (setPushInfo) opens on its season and marks its match.
 */
public class MatchFragmentHolder extends AbstractFragmentHolder<Tournament> implements AdapterView.OnItemSelectedListener {
	/** Message of getHandler(): load again, for a push that came while the matches are shown. */
	public static final int MSG_RELOAD = 13;

	private HashMap<String, String> mPushInfo;
	private Spinner mSeasonSpinner;
	private ListView mMatchList;
	private MatchAdapter mAdapter;
	private final ArrayList<Season> mSeasons = new ArrayList<Season>();
	/** The id of the season shown, kept across loads. */
	private String mSeasonId;

	private final Handler mPushHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RELOAD) {
				refresh();
			}
		}
	};

	/** The push to open on: its tournamentId, seasonId and objectId (the match). */
	public void setPushInfo(HashMap<String, String> pushInfo) {
		mPushInfo = pushInfo;
	}

	public Handler getHandler() {
		return mPushHandler;
	}

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(HomeActivity.TYPE_MATCHES, getString(R.string.menu_matches), -1);
		Utils.updateHeaderLoading(getActivity(), mType);
	}

	@Override
	public void setType() {
		mType = MatchFragmentHolder.class.getSimpleName();
	}

	@Override
	public void buildLayout(LayoutInflater inflater, ViewGroup container) {
		mRootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_match, container, false);
		mSeasonSpinner = (Spinner) mRootLayout.findViewById(R.id.spinner_season);
		mSeasonSpinner.setOnItemSelectedListener(this);
		mMatchList = (ListView) mRootLayout.findViewById(R.id.list_match);
		mMatchList.setEmptyView(mRootLayout.findViewById(R.id.txt_no_match));
		mAdapter = new MatchAdapter(getActivity());
		mMatchList.setAdapter(mAdapter);
	}

	public void refresh() {
		showRefreshLoading();
		mLoadingService.setPushNotification(mPushInfo != null);
		mLoadingService.loadFromServer();
	}

	/**
	 * Stores the server's tournaments (when the server answers) and reads back all those the
	 * tables hold.
	 */
	@Override
	protected List<Tournament> loadItems(long since) {
		TournamentDataTable table = DBHelper.getInstance().getTournamentTable();
		try {
			table.addOrUpdateListTour(Transporter.getInstance().getTournaments());
		} catch (Exception e) {
			WFLog.getInstance().logE("tournaments: " + e.getMessage());
		}
		return table.getFullListTournament();
	}

	@Override
	public void updateData() {
		mData = mLoadingService.getData();
	}

	/** One spinner entry per season of each tournament; the push's season, else the one shown. */
	@Override
	public void notifyDataSetChanged() {
		mSeasons.clear();
		ArrayList<String> labels = new ArrayList<String>();
		int position = 0;
		for (Tournament tour : mData) {
			for (Season season : tour.getListSeason()) {
				boolean chosen = mPushInfo != null
						? tour.getId().equals(mPushInfo.get("tournamentId")) && season.getId().equals(mPushInfo.get("seasonId"))
						: season.getId().equals(mSeasonId);
				if (chosen) {
					position = mSeasons.size();
				}
				mSeasons.add(season);
				labels.add(tour.getName() + " " + season.getName());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSeasonSpinner.setAdapter(adapter);
		// Shown first, so the selection the spinner reports is the season already shown.
		showSeason(position);
		mSeasonSpinner.setSelection(position);
	}

	/** Lists the season's matches; for a push, marks its match and scrolls to it. */
	private void showSeason(int position) {
		mMatchList.clearChoices();
		ArrayList<Match> matches = position < mSeasons.size() ? mSeasons.get(position).getListMatch() : new ArrayList<Match>();
		mSeasonId = position < mSeasons.size() ? mSeasons.get(position).getId() : null;
		mAdapter.setMatches(matches);
		if (mPushInfo != null) {
			for (int i = 0; i < matches.size(); i++) {
				if (matches.get(i).getId().equals(mPushInfo.get("objectId"))) {
					mMatchList.setItemChecked(i, true);
					mMatchList.setSelection(i);
				}
			}
			mPushInfo = null;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (!mSeasons.get(position).getId().equals(mSeasonId)) {
			showSeason(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
