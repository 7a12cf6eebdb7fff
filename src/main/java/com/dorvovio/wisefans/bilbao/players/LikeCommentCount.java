/*
 * Fetches two counts for one Facebook post on a background thread and reports them to a
 * LoadLikeCommentListener. The constructor builds an FQL query selecting comments.count and
 * likes.count from stream for the post id. doInBackground sends it to the Graph URL through
 * Transporter, and onPostExecute passes the result or an error to the listener.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class LikeCommentCount extends AsyncTask<Void, Void, List<Integer>> {

	private LoadLikeCommentListener listener;
	private String accessToken = "";
	private String query = "";

	public LikeCommentCount(String post_id, LoadLikeCommentListener listener) {
		this.listener = listener;

		// Token and query are UTF-8 URL-encoded because both go into the query string; if that
		// encoding is unsupported, the raw values are used.
		try {
			accessToken = URLEncoder.encode(WebServiceConfig.getFBAccessToken(), "UTF-8");
			query = "SELECT comments.count,likes.count FROM stream WHERE post_id = '" + post_id + "'";
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {

			accessToken = WebServiceConfig.getFBAccessToken();
			query = "SELECT comments.count,likes.count FROM stream WHERE post_id = '" + post_id + "'";
		}
	}

	@Override
	protected List<Integer> doInBackground(Void... params) {
		// Built as graph base URL + "fql?q=" + query + "&access_token=" + token.
		String fbUrl = WebServiceConfig.getGraphUrl() + "fql?q=" + query + "&access_token=" + accessToken;

		List<Integer> dataList = Transporter.getInstance().getFacebookCount(fbUrl);
		return dataList;
	}

	@Override
	protected void onPostExecute(List<Integer> result) {
		super.onPostExecute(result);
		// At least two values are needed; they go to the listener in list order, and a null or
		// shorter list calls loadError.
		if (result != null && result.size() >= 2) {
			listener.loadComplete(result.get(0), result.get(1));
		} else {
			listener.loadError();
		}

	}
}
