/*
 * Part of the stand-in server (see StandInServer): answers the paths under one prefix.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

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
	 * unknown. params holds the query's and the form body's (or JSON body's) fields.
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
			readBody(exchange, params);
			Object reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params);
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

	private static void readBody(HttpExchange exchange, Map<String, String> params) throws Exception {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			JSONObject json = new JSONObject(body);
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, json.get(key).toString());
			}
		} else {
			readForm(body, params);
		}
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

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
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
}
