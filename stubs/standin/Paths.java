/*
 * Part of the stand-in server (see StandInServer): answers the paths under one prefix.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

abstract class Paths implements HttpHandler {

	/** An answer other than 200, with its message. */
	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * The answer to one request: a JSONObject, JSONArray or text, or null when the path is
	 * unknown. params holds the query's and the form body's fields. Answers are made one at a
	 * time, under the server's lock (which a test holds while it changes the data).
	 */
	abstract Object answer(String method, String path, Map<String, String> params) throws Exception;

	StandInServer server() {
		return StandInServer.get();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String text;
		try {
			Map<String, String> params = new HashMap<String, String>();
			readForm(exchange.getRequestURI().getRawQuery(), params);
			readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Object reply;
			synchronized (server()) {
				reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
			}
			if (reply == null) {
				status = 404;
				text = error("no such path");
			} else {
				text = reply.toString();
			}
		} catch (Refused e) {
			status = e.status;
			text = error(e.getMessage());
		} catch (Exception e) {
			status = 500;
			text = error(String.valueOf(e));
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String error(String message) {
		return new JSONObject(Map.of("error", new JSONObject(Map.of("message", message)))).toString();
	}

	static void readForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static int number(Map<String, String> params, String key, int def) {
		String value = params.get(key);
		return value == null || value.isEmpty() ? def : Integer.parseInt(value);
	}

	/** The items of list from offset on, at most limit of them. */
	static JSONArray page(JSONArray list, int offset, int limit) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = offset; i < list.length() && page.length() < limit; i++) {
			page.put(list.get(i));
		}
		return page;
	}

	/** The rows of list whose key holds value; all rows when key is null. */
	static List<JSONObject> rows(JSONArray list, String key, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			if (key == null || value.equals(list.getJSONObject(i).optString(key))) {
				rows.add(list.getJSONObject(i));
			}
		}
		return rows;
	}

	/** The first row of list whose key holds value, or null. */
	static JSONObject find(JSONArray list, String key, String value) throws Exception {
		List<JSONObject> rows = rows(list, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The format of a match's start_time, in the zone GMT+gmt. */
	static SimpleDateFormat startFormat(int gmt) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", gmt)));
		return format;
	}

	/** A match's start_time: today plus its "days", at its "time", in the zone GMT+"gmt". */
	static String startTime(JSONObject match) throws Exception {
		SimpleDateFormat format = startFormat(match.getInt("gmt"));
		Calendar day = Calendar.getInstance(format.getTimeZone());
		day.add(Calendar.DAY_OF_MONTH, match.getInt("days"));
		return format.format(day.getTime()).substring(0, 11) + match.getString("time");
	}
}
