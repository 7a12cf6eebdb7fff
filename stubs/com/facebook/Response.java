/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the answer to a Graph request,
 * either its JSON object or its error.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The answer of status status with the JSON object text: an error when the status is 400 or more. */
	static Response fromAnswer(int status, String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		if (status >= 400) {
			return new Response(null, new FacebookRequestError(status, json.getJSONObject("error").getString("message")));
		}
		return new Response(new JsonGraphObject(json), null);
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
