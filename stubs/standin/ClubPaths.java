/*
 * Part of the stand-in server (see StandInServer): the news, cast and club services, on
 * stubs/data/news.json, cast.json and club.json.
 * GET /news/?category=&lang=&offset=&limit= answers one page of the news of a category (-1: all)
 * in that language, newest first; GET /cast/?category=&lang= the members of a category in that
 * language; GET /club/<kind>?since=&lang= the club's pages of a kind (introduction, history) in
 * that language that changed after since.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class ClubPaths extends Paths {
	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		String lang = params.getOrDefault("lang", "en");
		if (path.equals("/news/")) {
			int category = number(params, "category", -1);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject item : rows(server().list("news"), "lang", lang)) {
				if (category == -1 || item.getInt("category_id") == category) {
					found.add(item);
				}
			}
			found.sort((a, b) -> b.optString("created_date").compareTo(a.optString("created_date")));
			return page(new JSONArray(found), number(params, "offset", 0), number(params, "limit", 20));
		}
		if (path.equals("/cast/")) {
			JSONArray found = new JSONArray();
			for (JSONObject item : rows(server().list("cast"), "lang", lang)) {
				if (item.getString("category").equals(params.get("category"))) {
					found.put(item);
				}
			}
			return found;
		}
		if (path.startsWith("/club/")) {
			String kind = path.substring("/club/".length());
			long since = Long.parseLong(params.getOrDefault("since", "0"));
			JSONArray found = new JSONArray();
			for (JSONObject item : rows(server().list("club"), "lang", lang)) {
				if (item.getString("kind").equals(kind) && item.getLong("updated_time") > since) {
					found.put(item);
				}
			}
			return found;
		}
		return null;
	}
}
