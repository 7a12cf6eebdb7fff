/*
 * Part of the stand-in server (see StandInServer): the app's player service under /players/, on
 * stubs/data/players.json. Favourites (by device) and view counts are kept in memory.
 *   GET /players/?device=&since=   all players, each with is_favorite for the device; an empty
 *                                  list when since is given and no player changed after it
 *   POST /players/favorites device=&favorites=id,id   the device's favourites: {favorites}
 *   POST /players/view type=player&id=               one more view: {id, view_count}
 */
package standin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class PlayerPaths extends Paths {

	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		JSONArray players = server().list("players");
		if (path.equals("/players/") && "GET".equals(method)) {
			long since = Long.parseLong(params.getOrDefault("since", "-1"));
			Set<String> chosen = favorites.getOrDefault(params.getOrDefault("device", ""), new HashSet<String>());
			JSONArray answer = new JSONArray();
			boolean changed = false;
			for (int i = 0; i < players.length(); i++) {
				JSONObject player = new JSONObject(players.getJSONObject(i).toString());
				player.put("is_favorite", chosen.contains(player.getString("id")) ? 1 : 0);
				changed |= player.getLong("updated_time") > since;
				answer.put(player);
			}
			return changed ? answer : new JSONArray();
		}
		if (path.equals("/players/favorites") && "POST".equals(method)) {
			Set<String> chosen = new HashSet<String>();
			for (String id : params.getOrDefault("favorites", "").split(",")) {
				if (!id.isEmpty() && find(players, "id", id) == null) {
					throw new Refused(400, "No player " + id + ".");
				}
				if (!id.isEmpty()) {
					chosen.add(id);
				}
			}
			favorites.put(params.get("device"), chosen);
			return new JSONObject().put("favorites", new JSONArray(chosen));
		}
		if (path.equals("/players/view") && "POST".equals(method)) {
			JSONObject player = "player".equals(params.get("type")) ? find(players, "id", params.getOrDefault("id", "")) : null;
			if (player == null) {
				throw new Refused(404, "No such player.");
			}
			player.put("view_count", player.optInt("view_count") + 1);
			return new JSONObject().put("id", player.getString("id")).put("view_count", player.getInt("view_count"));
		}
		return null;
	}
}
