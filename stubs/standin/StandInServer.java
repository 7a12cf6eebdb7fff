/*
 * Stand-in server. It plays, on 127.0.0.1, the services that cannot be had here: the app's own
 * web service, the Facebook Graph paths the app reads, Twitter's REST paths twitter4j calls, the
 * push-settings service and the search service. It serves the data in stubs/data/ and keeps what
 * the app sends in memory; every answer is computed from that data and the request.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	/** The port of the setting server_url (res/values/settings.xml). */
	public static final int PORT = 8765;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	private static final String RUNNING = "standin.server";

	private static StandInServer current;

	private final HttpServer http;
	private final Map<String, JSONArray> lists = new HashMap<String, JSONArray>();

	private StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/files/", new FilePaths());
		http.createContext("/home/", new HomePaths());
		http.createContext("/account/", new AccountPaths());
		http.createContext("/graph/", new GraphPaths());
		http.createContext("/players/", new PlayerPaths());
		http.createContext("/twitter/", new TwitterPaths());
		http.createContext("/media/", new MediaPaths());
		http.createContext("/tournaments/", new MatchPaths());
		http.createContext("/devices/", new DevicePaths());
		http.createContext("/push/", new PushPaths());
		http.createContext("/search/", new SearchPaths());
		http.createContext("/news/", new ClubPaths());
		http.createContext("/cast/", new ClubPaths());
		http.createContext("/club/", new ClubPaths());
		http.setExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Starts the server with the data of stubs/data/ as it is on disk, stopping one started
	 * before (also one that another class loader started in this process).
	 */
	public static synchronized StandInServer start() throws IOException {
		Object running = System.getProperties().get(RUNNING);
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
		current = new StandInServer();
		current.http.start();
		System.getProperties().put(RUNNING, current.http);
		return current;
	}

	public static StandInServer get() {
		return current;
	}

	/** The list stubs/data/<name>.json, read once and then kept, with the changes made to it. */
	public synchronized JSONArray list(String name) {
		JSONArray list = lists.get(name);
		if (list == null) {
			try {
				list = new JSONArray(read(name + ".json").replace("{base}", BASE));
			} catch (JSONException e) {
				throw new IllegalStateException("stubs/data/" + name + ".json: " + e.getMessage());
			}
			lists.put(name, list);
		}
		return list;
	}

	static String read(String name) {
		try {
			return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read stubs/data/" + name);
		}
	}

	static File dataFile(String name) {
		return new File(new File(System.getProperty("user.dir"), "stubs/data"), name);
	}
}
