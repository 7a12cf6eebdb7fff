/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the Graph object (and user) a
 * Response reads from the stand-in server's JSON answer.
 */
package com.facebook;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.facebook.model.GraphUser;

class JsonGraphObject implements GraphUser {
	private final JSONObject json;

	JsonGraphObject(JSONObject json) {
		this.json = json;
	}

	@Override
	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}

	@Override
	public String getId() {
		return json.optString("id", null);
	}

	@Override
	public String getName() {
		return json.optString("name", null);
	}

	@Override
	public String getUsername() {
		return json.optString("username", null);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
