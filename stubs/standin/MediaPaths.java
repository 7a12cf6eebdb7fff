/*
 * Part of the stand-in server (see StandInServer): the app's photo and video service under
 * /media/, on stubs/data/media_albums.json and media_items.json. Each list holds the rows changed
 * since the request's "since" time (any status), with the server's time:
 * {"time": ms, "items": [...]}.
 *   GET /media/albums?since=&limit=&offset=   albums in the data's order; paged by limit
 *   GET /media/albums/<id>/media?since=       the photos and videos of one album
 *   GET /media/videos?since=                  the videos of every album
 *   GET /media/watermark                      {"url": the watermark picture}
 */
package standin;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MediaPaths extends Paths {

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		long now = System.currentTimeMillis();
		String[] parts = path.substring("/media/".length()).split("/");
		long since = Long.parseLong(params.getOrDefault("since", "0"));
		if (parts.length == 1 && parts[0].equals("albums")) {
			JSONArray albums = changed(rows(server().list("media_albums"), null, null), since);
			int limit = number(params, "limit", albums.length());
			return answer(now, page(albums, number(params, "offset", 0), limit));
		}
		if (parts.length == 3 && parts[0].equals("albums") && parts[2].equals("media")) {
			return answer(now, changed(rows(server().list("media_items"), "album_id", parts[1]), since));
		}
		if (parts.length == 1 && parts[0].equals("videos")) {
			return answer(now, changed(rows(server().list("media_items"), "type", "video"), since));
		}
		if (parts.length == 1 && parts[0].equals("watermark")) {
			return new JSONObject().put("url", StandInServer.BASE + "/files/media/watermark.png");
		}
		return null;
	}

	/** The rows updated at or after since. */
	private static JSONArray changed(List<JSONObject> rows, long since) throws Exception {
		JSONArray changed = new JSONArray();
		for (JSONObject row : rows) {
			if (row.getLong("updated_time") >= since) {
				changed.put(row);
			}
		}
		return changed;
	}

	private static JSONObject answer(long now, JSONArray items) throws Exception {
		return new JSONObject().put("time", now).put("items", items);
	}
}
