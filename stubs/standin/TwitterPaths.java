/*
 * Part of the stand-in server (see StandInServer): Twitter's REST paths under /twitter/, which
 * twitter4j reaches (its REST base URL is server_url + "twitter/"), on stubs/data/tweets.json.
 * Answers are in the JSON shape twitter4j reads; the request's OAuth signature is not checked.
 *   GET /twitter/statuses/user_timeline.json?screen_name=&count=&page=   newest first
 *   GET /twitter/statuses/show/<id>.json
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Filters the tweets list by screen name (case ignored), sorts it newest first and pages it;
 * unlike Twitter, each status carries only id, time, text and a bare user.
 */
class TwitterPaths extends Paths {

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!"GET".equals(method)) {
			return null;
		}
		JSONArray tweets = server().list("tweets");
		if (path.equals("/twitter/statuses/user_timeline.json")) {
			String name = params.getOrDefault("screen_name", "");
			List<JSONObject> timeline = new ArrayList<JSONObject>();
			for (int i = 0; i < tweets.length(); i++) {
				if (tweets.getJSONObject(i).getString("screen_name").equalsIgnoreCase(name)) {
					timeline.add(tweets.getJSONObject(i));
				}
			}
			if (timeline.isEmpty()) {
				throw new Refused(404, "Sorry, that page does not exist.");
			}
			timeline.sort((a, b) -> Long.compare(time(b), time(a)));
			int count = number(params, "count", 20);
			int from = (number(params, "page", 1) - 1) * count;
			JSONArray answer = new JSONArray();
			for (int i = from; i < timeline.size() && i < from + count; i++) {
				answer.put(status(timeline.get(i)));
			}
			return answer;
		}
		if (path.startsWith("/twitter/statuses/show/") && path.endsWith(".json")) {
			JSONObject tweet = find(tweets, "id", path.substring("/twitter/statuses/show/".length(), path.length() - ".json".length()));
			if (tweet == null) {
				throw new Refused(404, "No status found with that ID.");
			}
			return status(tweet);
		}
		return null;
	}

	private static JSONObject status(JSONObject tweet) throws Exception {
		String name = tweet.getString("screen_name");
		// The user id is the absolute hash of the lower-cased name rather than a real account id,
		// so one name always gives one id.
		JSONObject user = new JSONObject().put("id", Math.abs((long) name.toLowerCase(Locale.US).hashCode()))
				.put("name", name).put("screen_name", name);
		return new JSONObject().put("id", tweet.getLong("id")).put("id_str", String.valueOf(tweet.getLong("id")))
				.put("created_at", tweet.getString("created_at")).put("text", tweet.getString("text")).put("user", user);
	}

	private static long time(JSONObject tweet) {
		try {
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(tweet.optString("created_at")).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
