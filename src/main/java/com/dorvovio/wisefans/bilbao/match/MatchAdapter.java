/*
 * Builds one row per Match of the list given to setMatches, reusing recycled rows. Logos load
 * through the shared ImageLoader. When a logo link fails, a bundled asset is loaded instead, named
 * by a key that fallbackKey finds in flag_map.json. That file is parsed on the first fallback and
 * then cached in mFlagMap.
 */
package com.dorvovio.wisefans.bilbao.match;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Team;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The matches of one season: both teams with their logos, the score (" - " before the match) and
 * the date, as the home grid's match cell shows them.
 */
public class MatchAdapter extends BaseAdapter {
	private final Context mContext;
	private final ImageLoader mImageLoader = ImageLoader.getInstance();
	// Reset before each load, so that a reused row keeps no logo of the team shown before.
	private final DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.cloneFrom(ImageUtils.getDisplayImageOptions(0, 0)).resetViewBeforeLoading(true).build();
	/**
	 * Empty at first, so the list shows no rows before setMatches.
	 */
	private ArrayList<Match> mMatches = new ArrayList<Match>();
	/**
	 * Null until the first fallback parses the asset successfully.
	 */
	private JSONObject mFlagMap;

	public MatchAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The list is kept by reference, not copied, and then redrawn.
	 */
	public void setMatches(ArrayList<Match> matches) {
		mMatches = matches;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMatches.size();
	}

	@Override
	public Match getItem(int position) {
		return mMatches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated only when no row is recycled; false, because the ListView attaches the row
			// itself.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_match, parent, false);
		}
		Match match = getItem(position);
		displayLogo(match.getTeamHome(), (ImageView) view.findViewById(R.id.img_team1));
		displayLogo(match.getTeamAway(), (ImageView) view.findViewById(R.id.img_team2));
		((TextView) view.findViewById(R.id.txt_team1)).setText(match.getTeamHome().getName());
		((TextView) view.findViewById(R.id.txt_team2)).setText(match.getTeamAway().getName());

		// Before the match the ratio is "null", blank or missing and shows " - "; a score such as
		// "2 - 1" shows as given.
		String ratio = match.getRatio() == null ? "" : match.getRatio().trim();
		((TextView) view.findViewById(R.id.txt_goals)).setText(ratio.equalsIgnoreCase("null") || ratio.length() == 0 ? " - " : ratio);

		String date = match.getDisplayTime();
		if (date == null || date.length() == 0) {
			// With no display text, the date is formatted from the start in epoch milliseconds.
			date = Utils.getDateTime(mContext, match.getStartTimeByLong(), false);
		}
		((TextView) view.findViewById(R.id.txt_time)).setText(date);
		return view;
	}

	/**
	 * Shows the team's logo; when its link fails, the bundled logo
	 * assets://match/images/<key>.png, with the key found in match/flag_map.json by request
	 * language and then by the trimmed team name.
	 */
	private void displayLogo(final Team team, final ImageView view) {
		mImageLoader.displayImage(team.getLogoLink(), view, mImageOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				// This second load has no listener, so a failing asset gets no further fallback.
				mImageLoader.displayImage("assets://match/images/" + fallbackKey(team.getName()) + ".png", view, mImageOptions);
			}
		});
	}

	String fallbackKey(String teamName) {
		try {
			if (mFlagMap == null) {
				InputStream is = mContext.getAssets().open("match/flag_map.json");
				// The whole asset is read into a buffer of the size available() reports.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				mFlagMap = new JSONObject(new String(buffer, "UTF-8"));
			}
			// The request language picks the sub-object and the trimmed team name the key; a
			// missing language or team gives "".
			JSONObject names = mFlagMap.optJSONObject(Utils.getLanguageforRequest());
			return names == null ? "" : names.optString(teamName.trim()).trim();
		} catch (Exception e) {
			WFLog.getInstance().logE("flag_map: " + e.getMessage());
			return "";
		}
	}
}
