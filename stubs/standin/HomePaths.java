/*
 * Part of the stand-in server (see StandInServer): the home grid's data (GET /home/), computed
 * from stubs/data/home.json, whose items name their "cell": for each cell the newest item, for
 * the match cell the next match to come, else the last one played (a match's "days" from today
 * and "time" give its start in the zone GMT+gmt), and the squad members ("bio") in turn.
 *   GET /home/   {video, photo, player, bio, news, match} as Transporter.parseHomeJson reads it
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class HomePaths extends Paths {
	private int nextBio = 0;

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!path.equals("/home/") || !method.equals("GET")) {
			return null;
		}
		JSONArray items = server().list("home");
		long now = System.currentTimeMillis();
		JSONObject home = new JSONObject();
		List<JSONObject> bios = new ArrayList<JSONObject>();
		JSONObject next = null;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String cell = item.getString("cell");
			if (cell.equals("bio")) {
				bios.add(item);
			} else if (cell.equals("match")) {
				item = started(item);
				long start = item.getLong("start");
				if (start >= now && (next == null || start < next.getLong("start"))) {
					next = item;
				}
				if (start < now && (!home.has(cell) || start > home.getJSONObject(cell).getLong("start"))) {
					home.put(cell, item);
				}
			} else if (!home.has(cell) || newer(item, home.getJSONObject(cell))) {
				home.put(cell, item);
			}
		}
		if (next != null) {
			home.put("match", next);
		}
		if (!bios.isEmpty()) {
			home.put("bio", bios.get(nextBio++ % bios.size()));
		}
		return home;
	}

	/**
	 * Whether the item is newer than the other: by the time a video or album was updated or a
	 * player posted, or by a news item's date ("yyyy-MM-dd HH:mm").
	 */
	private static boolean newer(JSONObject item, JSONObject other) throws Exception {
		if (item.has("created_date")) {
			return item.getString("created_date").compareTo(other.getString("created_date")) > 0;
		}
		return item.optLong("updated_time", item.optLong("latest_post_time"))
				> other.optLong("updated_time", other.optLong("latest_post_time"));
	}

	/** A copy of the match with its start: as start_time (see Paths.startTime) and as "start" in epoch ms. */
	private static JSONObject started(JSONObject match) throws Exception {
		String start = startTime(match);
		int gmt = match.getInt("gmt");
		return new JSONObject(match.toString()).put("start_time", start).put("gmt", String.valueOf(gmt))
				.put("start", startFormat(gmt).parse(start).getTime());
	}
}
