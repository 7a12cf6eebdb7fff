/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a JSON object of a Graph answer.
 */
package com.facebook.model;

import java.util.Map;

public interface GraphObject {
	/** The object's fields; nested objects and lists stay org.json JSONObject / JSONArray. */
	Map<String, Object> asMap();
}
