/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a Graph request. It sends its
 * path and parameters, with the session's token, over HTTP to the stand-in server's Graph paths
 * (WebServiceConfig.getGraphUrl()), and hands the answer to its callback on the main thread.
 */
package com.facebook;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;
import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** Reads the session user's Graph object (me). */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/** Sends the request on a background thread; the callback runs on the main thread. */
	public void executeAsync() {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = execute();
				if (callback != null) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onCompleted(response);
						}
					});
				}
			}
		}, "Graph request").start();
	}

	private Response execute() {
		try {
			String form = form();
			// Unlike the SDK, which sends requests to Facebook's Graph host, this goes to
			// WebServiceConfig.getGraphUrl() with one leading slash of the path dropped.
			String url = WebServiceConfig.getGraphUrl() + (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
			boolean body = httpMethod == HttpMethod.POST;
			if (!body && form.length() > 0) {
				url += "?" + form;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setRequestMethod(httpMethod.name());
				if (body) {
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes(StandardCharsets.UTF_8));
					out.close();
				}
				int status = connection.getResponseCode();
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				return Response.fromAnswer(status, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return new Response(null, new FacebookRequestError(-1, String.valueOf(e)));
		}
	}

	/** The parameters and the access token, form-encoded; byte arrays (photos) go as Base64. */
	private String form() throws Exception {
		StringBuilder form = new StringBuilder();
		if (session != null && session.isOpened()) {
			form.append("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
		}
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			// Byte arrays go as Base64 text inside the form, where the SDK uploads them as
			// multipart attachments.
			String text = value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(text, "UTF-8"));
		}
		return form.toString();
	}
}
