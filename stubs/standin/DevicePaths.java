/*
 * Part of the stand-in server (see StandInServer): the push service's device registry under
 * /devices/. It keeps the devices the app registers in memory (list "devices", empty on disk):
 *   POST /devices/ token, os, lang   keeps the device (one row per token): the kept row
 */
package standin;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class DevicePaths extends Paths {

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!path.equals("/devices/") || !method.equals("POST")) {
			return null;
		}
		JSONArray devices = server().list("devices");
		JSONObject device = find(devices, "token", params.get("token"));
		if (device == null) {
			device = new JSONObject().put("token", params.get("token"));
			devices.put(device);
		}
		return device.put("os", params.get("os")).put("lang", params.get("lang"));
	}
}
