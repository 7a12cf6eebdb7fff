/*
 * Part of the stand-in server (see StandInServer): the search service. GET /search/?q=&type=
 * answers the items of stubs/data/search.json of that type whose title or description holds
 * every word of q, case aside.
 */
package standin;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SearchPaths extends Paths {
	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!path.equals("/search/")) {
			return null;
		}
		String[] words = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT).split("\\s+");
		JSONArray found = new JSONArray();
		for (JSONObject item : rows(server().list("search"), "type", params.get("type"))) {
			String text = (item.getString("title") + " " + item.optString("desc")).toLowerCase(Locale.ROOT);
			boolean holds = true;
			for (String word : words) {
				holds &= text.contains(word);
			}
			if (holds) {
				found.put(item);
			}
		}
		return found;
	}
}
