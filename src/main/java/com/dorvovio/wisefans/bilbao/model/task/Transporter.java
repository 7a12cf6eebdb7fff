package com.dorvovio.wisefans.bilbao.model.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;

/**
 * The web-service client: every call to the app's server (server_url) and the Graph and Twitter
 * paths. The calls block, so they run off the main thread.
 */
public class Transporter {
	private static Transporter instance;

	public static synchronized Transporter getInstance() {
		if (instance == null) {
			instance = new Transporter();
		}
		return instance;
	}

	/** The URL of a path of the app's server. */
	static String url(String path) {
		return WebServiceConfig.getServerUrl() + path;
	}

	/** GETs the URL; the answer's text, or an IOException with the server's message. */
	String get(String url) throws IOException {
		return request((HttpURLConnection) new URL(url).openConnection(), null);
	}

	/** POSTs the name/value pairs as a form; the answer's text, as get does. */
	String post(String url, String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		return request(connection, form.toString());
	}

	private String request(HttpURLConnection connection, String form) throws IOException {
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = in == null ? "" : read(in);
			if (status >= 400) {
				throw new IOException(errorMessage(text, status));
			}
			return text;
		} finally {
			connection.disconnect();
		}
	}

	private static String errorMessage(String text, int status) {
		try {
			return new JSONObject(text).getJSONObject("error").getString("message");
		} catch (Exception e) {
			return "HTTP " + status;
		}
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
