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
	private static final String[] SETTINGS = { "match", "news" };

	private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();

	@Override
	synchronized Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!path.equals("/push/wfpushsetting")) {
			return null;
		}
		String device = params.get("device");
		if (device == null || device.isEmpty()) {
			throw new Refused(400, "no device");
		}
		JSONObject settings = devices.get(device);
		if (settings == null) {
			settings = new JSONObject().put("device", device).put("match", "enable").put("news", "enable");
		}
		if (method.equals("POST")) {
			for (String name : SETTINGS) {
				String value = params.get(name);
				if (value == null) {
					continue;
				}
				if (!value.equals("enable") && !value.equals("disable")) {
					throw new Refused(400, name + " must be enable or disable");
				}
				settings.put(name, value);
			}
			devices.put(device, settings);
		}
		return settings;
	}
}
