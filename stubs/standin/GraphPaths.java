/*
 * Part of the stand-in server (see StandInServer): the Facebook Graph paths under /graph/, which
 * the Facebook SDK stand-in's Request and the app's Graph URLs reach.
 * Users, walls and photos: /me, /<user>/feed, /<user>/photos. The users are those of
 * stubs/data/fb_users.json; any access token stands for the first of them (the stand-in session
 * signs in at once). Posted messages and photos are kept in memory and read back.
 * The players' pages: their posts, comments, likes and counts (see pageAnswer).
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

class GraphPaths extends Paths {

	/** What was posted on each user's wall ("feed") and photos, by user id, newest first. */
	private final Map<String, List<JSONObject>> feeds = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<JSONObject>> photos = new HashMap<String, List<JSONObject>>();
	private int posted;

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		String[] parts = path.substring("/graph/".length()).split("/");
		Object page = pageAnswer(method, parts, params);
		return page != null ? page : userAnswer(method, parts, params);
	}

	/**
	 * The pages' posts, comments, likes and counts, on stubs/data/fb_posts.json (each post names
	 * its "page"), fb_comments.json (each names its "post") and fb_likes.json ({object, user});
	 * lists are newest first:
	 *   GET /<page>/posts|feed?limit=&offset=   the page's own posts, or all posts on it
	 *   GET /<post>                             one post
	 *   GET /<post>/comments?limit=&offset=|after=   comments; paging.next and cursors.after
	 *                                           (the last comment's id) while more follow
	 *   POST /<post>/comments message=          a comment by the signed-in user: {id}
	 *   POST|DELETE /<post or comment>/likes    the signed-in user's like: {success}
	 *   GET /fql?q=SELECT comments.count,likes.count FROM stream WHERE post_id = '<post>'
	 *   GET /<user>/picture                     redirects to the user's picture
	 * null when the path names no page, post or comment.
	 */
	private Object pageAnswer(String method, String[] parts, Map<String, String> params) throws Exception {
		if (parts.length == 1 && parts[0].equals("fql") && "GET".equals(method)) {
			java.util.regex.Matcher query = java.util.regex.Pattern.compile("post_id\\s*=\\s*'([^']*)'")
					.matcher(params.getOrDefault("q", ""));
			JSONArray data = new JSONArray();
			if (query.find() && find(server().list("fb_posts"), "id", query.group(1)) != null) {
				String id = query.group(1);
				data.put(new JSONObject().put("comments", new JSONObject().put("count", comments(id).size()))
						.put("likes", new JSONObject().put("count", likes(id))));
			}
			return new JSONObject().put("data", data);
		}
		if (parts.length == 2 && (parts[1].equals("posts") || parts[1].equals("feed")) && "GET".equals(method)
				&& find(server().list("players"), "facebook", parts[0]) != null) {
			JSONArray posts = new JSONArray();
			for (JSONObject post : newestFirst(server().list("fb_posts"), "page", parts[0])) {
				if (parts[1].equals("feed") || post.getJSONObject("from").getString("id").equals(parts[0])) {
					posts.put(post(post, params));
				}
			}
			return new JSONObject().put("data", page(posts, number(params, "offset", 0), number(params, "limit", 25)));
		}
		JSONObject post = find(server().list("fb_posts"), "id", parts[0]);
		JSONObject comment = post == null ? find(server().list("fb_comments"), "id", parts[0]) : null;
		if (post == null && comment == null || parts.length > 2) {
			return null;
		}
		if (parts.length == 1) {
			return "GET".equals(method) && post != null ? post(post, params) : null;
		}
		if (parts[1].equals("likes")) {
			String user = signedIn(params).getString("id");
			JSONArray likes = server().list("fb_likes");
			int at = likeIndex(likes, parts[0], user);
			if ("POST".equals(method) && at < 0) {
				likes.put(new JSONObject().put("object", parts[0]).put("user", user));
			} else if ("DELETE".equals(method) && at >= 0) {
				likes.remove(at);
			} else if (!"POST".equals(method) && !"DELETE".equals(method)) {
				return null;
			}
			return new JSONObject().put("success", true);
		}
		if (!parts[1].equals("comments") || post == null) {
			return null;
		}
		if ("POST".equals(method)) {
			String message = params.getOrDefault("message", "").trim();
			if (message.isEmpty()) {
				throw new Refused(400, "The comment is empty.");
			}
			JSONObject from = signedIn(params);
			JSONArray all = server().list("fb_comments");
			JSONObject added = new JSONObject().put("id", parts[0] + "_c" + (all.length() + 1)).put("post", parts[0])
					.put("from", new JSONObject().put("id", from.getString("id")).put("name", from.getString("name")))
					.put("message", message).put("created_time", graphTime(System.currentTimeMillis()));
			all.put(added);
			return new JSONObject().put("id", added.getString("id"));
		}
		if (!"GET".equals(method)) {
			return null;
		}
		String user = params.containsKey("access_token") ? signedIn(params).getString("id") : "";
		List<JSONObject> list = comments(parts[0]);
		int from = number(params, "offset", 0);
		for (int i = 0; params.containsKey("after") && i < list.size(); i++) {
			if (list.get(i).getString("id").equals(params.get("after"))) {
				from = i + 1;
			}
		}
		int to = Math.min(list.size(), from + number(params, "limit", 25));
		JSONArray data = new JSONArray();
		for (int i = from; i < to; i++) {
			JSONObject item = list.get(i);
			data.put(new JSONObject().put("id", item.getString("id")).put("from", item.getJSONObject("from"))
					.put("message", item.getString("message")).put("created_time", item.getString("created_time"))
					.put("like_count", likes(item.getString("id")))
					.put("user_likes", likeIndex(server().list("fb_likes"), item.getString("id"), user) >= 0));
		}
		JSONObject paging = new JSONObject();
		if (to > from) {
			paging.put("cursors", new JSONObject().put("after", list.get(to - 1).getString("id")));
		}
		if (to < list.size()) {
			paging.put("next", StandInServer.BASE + "/graph/" + parts[0] + "/comments?after=" + list.get(to - 1).getString("id"));
		}
		return new JSONObject().put("data", data).put("paging", paging);
	}

	/** A post as the Graph answers it, with its like and comment counts and whether the token's user likes it. */
	private JSONObject post(JSONObject post, Map<String, String> params) throws Exception {
		String id = post.getString("id");
		String user = params.getOrDefault("access_token", "").isEmpty() ? "" : signedIn(params).getString("id");
		return new JSONObject(post.toString())
				.put("likes", new JSONObject().put("summary", new JSONObject().put("total_count", likes(id))
						.put("has_liked", likeIndex(server().list("fb_likes"), id, user) >= 0)))
				.put("comments", new JSONObject().put("summary", new JSONObject().put("total_count", comments(id).size())));
	}

	private List<JSONObject> comments(String post) throws Exception {
		return newestFirst(server().list("fb_comments"), "post", post);
	}

	private int likes(String object) throws Exception {
		return rows(server().list("fb_likes"), "object", object).size();
	}

	private static int likeIndex(JSONArray likes, String object, String user) throws Exception {
		for (int i = 0; i < likes.length(); i++) {
			JSONObject like = likes.getJSONObject(i);
			if (like.getString("object").equals(object) && like.getString("user").equals(user)) {
				return i;
			}
		}
		return -1;
	}

	/** The rows of list whose key holds value, newest created_time first. */
	private static List<JSONObject> newestFirst(JSONArray list, String key, String value) throws Exception {
		List<JSONObject> rows = rows(list, key, value);
		rows.sort((a, b) -> b.optString("created_time").compareTo(a.optString("created_time")));
		return rows;
	}

	/** A user's picture: a redirect to the placeholder stubs/data/files/fb/default.png. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestURI().getPath().endsWith("/picture")) {
			super.handle(exchange);
			return;
		}
		exchange.getResponseHeaders().set("Location", StandInServer.BASE + "/files/fb/default.png");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	/** The user paths; null when the first part is neither "me" nor a user. */
	private Object userAnswer(String method, String[] parts, Map<String, String> params) throws Exception {
		JSONObject user = parts[0].equals("me") ? signedIn(params) : find(server().list("fb_users"), "id", parts[0]);
		if (user == null || parts.length > 2) {
			return null;
		}
		String wall = user.getString("id");
		if (parts.length == 1) {
			return "GET".equals(method) ? user : null;
		}
		boolean feed = parts[1].equals("feed");
		if (!feed && !parts[1].equals("photos")) {
			return null;
		}
		List<JSONObject> list = (feed ? feeds : photos).computeIfAbsent(wall, k -> new ArrayList<JSONObject>());
		if ("GET".equals(method)) {
			return new JSONObject().put("data", new JSONArray(list));
		}
		if (!"POST".equals(method)) {
			return null;
		}
		JSONObject from = signedIn(params);
		JSONObject item = new JSONObject();
		item.put("id", wall + "_" + (++posted));
		item.put("from", new JSONObject().put("id", from.getString("id")).put("name", from.getString("name")));
		item.put("created_time", graphTime(System.currentTimeMillis()));
		if (feed) {
			for (String key : new String[] { "message", "picture", "link", "name", "description" }) {
				item.put(key, params.get(key));
			}
		} else {
			String picture = params.get("picture");
			if (picture == null || picture.isEmpty()) {
				throw new Refused(400, "The photo is missing.");
			}
			item.put("name", params.getOrDefault("message", ""));
			item.put("size", Base64.getDecoder().decode(picture).length);
		}
		list.add(0, item);
		return new JSONObject().put("id", item.getString("id"));
	}

	/** The Facebook user the access token stands for. */
	private JSONObject signedIn(Map<String, String> params) throws Exception {
		String token = params.get("access_token");
		if (token == null || token.isEmpty()) {
			throw new Refused(400, "An active access token must be used.");
		}
		return server().list("fb_users").getJSONObject(0);
	}

	private static String graphTime(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}
}
