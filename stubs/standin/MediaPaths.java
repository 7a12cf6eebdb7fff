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
			JSONArray albums = changed(server().list("media_albums"), since, null, null);
			int limit = number(params, "limit", albums.length());
			return answer(now, page(albums, number(params, "offset", 0), limit));
		}
		if (parts.length == 3 && parts[0].equals("albums") && parts[2].equals("media")) {
			return answer(now, changed(server().list("media_items"), since, "album_id", parts[1]));
		}
		if (parts.length == 1 && parts[0].equals("videos")) {
			return answer(now, changed(server().list("media_items"), since, "type", "video"));
		}
		if (parts.length == 1 && parts[0].equals("watermark")) {
			return new JSONObject().put("url", StandInServer.BASE + "/files/media/watermark.png");
		}
		return null;
	}

	/** The rows updated at or after since whose key (when given) holds value. */
	private static JSONArray changed(JSONArray rows, long since, String key, String value)
			throws Exception {
		JSONArray changed = new JSONArray();
		synchronized (rows) {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getLong("updated_time") >= since
						&& (key == null || value.equals(row.optString(key)))) {
					changed.put(row);
				}
			}
		}
		return changed;
	}

	private static JSONObject answer(long now, JSONArray items) throws Exception {
		return new JSONObject().put("time", now).put("items", items);
	}
}
