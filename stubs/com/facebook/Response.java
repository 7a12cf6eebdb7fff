/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the answer to a Graph request,
 * either its JSON object or its error.
 */
package com.facebook;

import org.json.JSONObject;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The answer of status status with body text; a non-object answer (true) comes as {"result": …}. */
	static Response fromAnswer(int status, String text) {
		Object json;
		try {
			json = new org.json.JSONTokener(text).nextValue();
		} catch (Exception e) {
			json = text;
		}
		if (status >= 400) {
			JSONObject error = json instanceof JSONObject ? ((JSONObject) json).optJSONObject("error") : null;
			return new Response(null, new FacebookRequestError(error == null ? status : error.optInt("code", status),
					error == null ? text : error.optString("message")));
		}
		if (!(json instanceof JSONObject)) {
			JSONObject result = new JSONObject();
			try {
				result.put("result", json);
			} catch (Exception e) {
			}
			json = result;
		}
		return new Response(new JsonGraphObject((JSONObject) json), null);
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? error : graphObject) + "}";
	}
}
