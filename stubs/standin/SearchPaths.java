/*
 * Part of the stand-in server (see StandInServer): the search service. GET /search/?q=&type=
 * answers the items of stubs/data/search.json of that type (any type when none is given) whose
 * title or description holds every word of q, case aside.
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
		String words = params.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
		String type = params.get("type");
		JSONArray found = new JSONArray();
		if (words.isEmpty()) {
			return found;
		}
		JSONArray items = server().list("search");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (type != null && !type.isEmpty() && !type.equalsIgnoreCase(item.getString("type"))) {
				continue;
			}
			String text = (item.getString("title") + " " + item.optString("desc")).toLowerCase(Locale.ROOT);
			boolean holds = true;
			for (String word : words.split("\\s+")) {
				holds &= text.contains(word);
			}
			if (holds) {
				found.put(item);
			}
		}
		return found;
	}
}
