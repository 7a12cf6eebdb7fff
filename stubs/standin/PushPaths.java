/*
 * Part of the stand-in server (see StandInServer): the push-settings service. It keeps each
 * device's news and match push settings in memory (GET and POST /push/wfpushsetting); a device it
 * has not seen has both on.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PushPaths extends Paths {
	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!path.equals("/push/wfpushsetting")) {
			return null;
		}
		String device = params.get("device");
		JSONObject settings = devices.computeIfAbsent(device,
				d -> new JSONObject(Map.of("device", d, "match", "enable", "news", "enable")));
		if (method.equals("POST")) {
			settings.put("match", params.get("match")).put("news", params.get("news"));
		}
		return settings;
	}
}
