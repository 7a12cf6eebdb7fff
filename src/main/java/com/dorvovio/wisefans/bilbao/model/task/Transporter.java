package com.dorvovio.wisefans.bilbao.model.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.dorvovio.wisefans.bilbao.common.WebServiceConfig;
import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.model.vo.CommentVO;
import com.dorvovio.wisefans.bilbao.model.vo.ConfigVO;
import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.search.SearchItem;
import com.dorvovio.wisefans.bilbao.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.bilbao.util.WFException;
import com.dorvovio.wisefans.bilbao.app.WISeFansApp;
import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Season;
import com.dorvovio.wisefans.bilbao.match.model.Team;
import com.dorvovio.wisefans.bilbao.match.model.Tournament;
import com.dorvovio.wisefans.bilbao.media.CategoryItem;
import com.dorvovio.wisefans.bilbao.media.MediaItem;
import com.dorvovio.wisefans.bilbao.model.vo.Cast;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.club.model.About;
import com.dorvovio.wisefans.bilbao.util.FileCache;
import com.dorvovio.wisefans.bilbao.view.gridmenu.LivelyGridMenuFragment;
import com.dorvovio.wisefans.bilbao.util.Utils;
import com.dorvovio.wisefans.bilbao.util.WFLog;
import com.google.android.gcm.GCMRegistrar;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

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

	/**
	 * The tournaments of the request language with their seasons and matches (GET tournaments/):
	 * [{id, name, seasons: [{id, name, matches: [match as parseMatch reads it]}]}].
	 */
	public ArrayList<Tournament> getTournaments() throws IOException, JSONException {
		String lang = Utils.getLanguageforRequest();
		JSONArray array = new JSONArray(get(url("tournaments/?lang=" + lang)));
		ArrayList<Tournament> list = new ArrayList<Tournament>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Tournament tour = new Tournament();
			tour.setId(json.getString("id"));
			tour.setName(json.getString("name"));
			tour.setLang(lang);
			JSONArray seasons = json.getJSONArray("seasons");
			for (int j = 0; j < seasons.length(); j++) {
				JSONObject item = seasons.getJSONObject(j);
				Season season = new Season();
				season.setId(item.getString("id"));
				season.setName(item.getString("name"));
				season.setTournamentId(tour.getId());
				JSONArray matches = item.getJSONArray("matches");
				for (int k = 0; k < matches.length(); k++) {
					season.getListMatch().add(parseMatch(matches.getJSONObject(k)));
				}
				tour.getListSeason().add(season);
			}
			list.add(tour);
		}
		return list;
	}

	/**
	 * One match: {id, tournament_id, season_id, tournament_name, home: {name, logo}, away: {name,
	 * logo}, ratio (null before the match), start_time "yyyy-MM-dd HH:mm:ss", gmt, display_time}.
	 */
	private static Match parseMatch(JSONObject json) throws JSONException {
		Match match = new Match();
		match.setId(json.getString("id"));
		match.setTournamentId(json.optString("tournament_id"));
		match.setSeasonId(json.optString("season_id"));
		match.setTourname(json.optString("tournament_name"));
		JSONObject home = json.getJSONObject("home");
		match.setTeamHome(new Team(home.getString("name"), home.optString("logo")));
		JSONObject away = json.getJSONObject("away");
		match.setTeamAway(new Team(away.getString("name"), away.optString("logo")));
		match.setRatio(json.optString("ratio"));
		match.setStartTime(json.getString("start_time"));
		match.setGMT(json.optString("gmt", "0"));
		match.setDisplayTime(json.optString("display_time"));
		return match;
	}

	/**
	 * Sends this device's push registration id to the server (POST devices/); true when the server
	 * kept it, false when there is no id yet or the call failed.
	 */
	public boolean registerDeviceToken() {
		String token = GCMRegistrar.getRegistrationId(WISeFansApp.getContext());
		if (token.length() == 0) {
			return false;
		}
		try {
			post(url("devices/"), "token", token, "os", "Android", "lang", Utils.getLanguageforRequest());
			return true;
		} catch (IOException e) {
			WFLog.getInstance().logE("registerDeviceToken: " + e.getMessage());
			return false;
		}
	}

	/**
	 * The server's player list (GET players/?device=): a JSON array of players as parsePlayers
	 * reads them, with this device's favourites; null on failure.
	 */
	public Vector<PlayerVO> getPlayerCDNData() {
		try {
			return parsePlayers(get(url("players/?device=" + URLEncoder.encode(getDeviceId(), "UTF-8"))));
		} catch (Exception e) {
			WFLog.getInstance().logE("getPlayerCDNData: " + e.getMessage());
			return null;
		}
	}

	/** The player list bundled with the app (res/raw/cdn_all_players), in the server's format. */
	public Vector<PlayerVO> getPlayerCachedData(InputStream in) throws IOException, JSONException {
		return parsePlayers(read(in));
	}

	/**
	 * The player list when a player changed since the last update time, else an empty list;
	 * the update time moves on to the newest player's. null on failure.
	 */
	public Vector<PlayerVO> getPlayerData() {
		try {
			long since = WebServiceConfig.getPlayerLastUpdatedTime();
			Vector<PlayerVO> players = parsePlayers(get(url("players/?device="
					+ URLEncoder.encode(getDeviceId(), "UTF-8") + "&since=" + since)));
			for (PlayerVO player : players) {
				since = Math.max(since, player.updated_time);
			}
			WebServiceConfig.setPlayerLastUpdatedTime(since);
			return players;
		} catch (Exception e) {
			WFLog.getInstance().logE("getPlayerData: " + e.getMessage());
			return null;
		}
	}

	/** Sends the ids of this device's favourite players (POST players/favorites); true when kept. */
	public boolean postPlayerData(Vector<PlayerVO> players) {
		StringBuilder favorites = new StringBuilder();
		for (PlayerVO player : players) {
			if (player.is_favorite == 1) {
				favorites.append(favorites.length() > 0 ? "," : "").append(player.id);
			}
		}
		try {
			post(url("players/favorites"), "device", getDeviceId(), "favorites", favorites.toString());
			return true;
		} catch (IOException e) {
			WFLog.getInstance().logE("postPlayerData: " + e.getMessage());
			return false;
		}
	}

	/** Counts one view of the item (POST players/view); its new view count, or -1 on failure. */
	public int postView(String type, String id) {
		try {
			return new JSONObject(post(url("players/view"), "type", type, "id", id)).getInt("view_count");
		} catch (Exception e) {
			WFLog.getInstance().logE("postView: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Players: [{id, name, popular_name, number, position, birthday, image, facebook, twitter,
	 * status, hide, is_favorite, myPostOnly, sorder, updated_time, view_count, ads: {image720, link}}].
	 */
	private static Vector<PlayerVO> parsePlayers(String text) throws JSONException {
		JSONArray array = new JSONArray(text);
		Vector<PlayerVO> players = new Vector<PlayerVO>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			PlayerVO player = new PlayerVO();
			player.id = json.getString("id");
			player.name = json.optString("name");
			player.popular_name = json.optString("popular_name", player.name);
			player.number = json.optString("number");
			player.position = json.optString("position");
			player.birthday = json.optString("birthday");
			player.image = json.optString("image");
			player.facebook = json.optString("facebook");
			player.twitter = json.optString("twitter");
			player.status = json.optString("status", "actived");
			player.hide = json.optInt("hide");
			player.is_favorite = json.optInt("is_favorite");
			player.myPostOnly = json.optInt("myPostOnly");
			player.sorder = json.optInt("sorder");
			player.updated_time = json.optLong("updated_time");
			player.WF_view_count = json.optInt("view_count");
			player.setAds(parseAds(json.optJSONObject("ads")));
			players.add(player);
		}
		return players;
	}

	private static ScrollingAdsItem parseAds(JSONObject json) {
		return json == null ? null : new ScrollingAdsItem(json.optString("image720"), json.optString("link"));
	}

	/** This device's id for the server, made once and kept. */
	private static synchronized String getDeviceId() {
		WKSessionStores stores = WKSessionStores.getIntance();
		String id = stores.getString("device_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			stores.saveString("device_id", id);
		}
		return id;
	}

	/**
	 * A page's posts from a Graph URL (PostProxy builds it): {data: [post as parseFacebookPost
	 * reads it], paging}; null when the player has no page or on failure.
	 */
	public Vector<PostVO> getFacebookPostList(String url, int myPostOnly) {
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			JSONArray data = new JSONObject(get(url)).getJSONArray("data");
			Vector<PostVO> posts = new Vector<PostVO>();
			for (int i = 0; i < data.length(); i++) {
				posts.add(parseFacebookPost(data.getJSONObject(i)));
			}
			return posts;
		} catch (Exception e) {
			WFLog.getInstance().logE("getFacebookPostList: " + e.getMessage());
			return null;
		}
	}

	/** One Facebook post from its Graph URL; null on failure. */
	public PostVO getFBFeed(String url) {
		try {
			return parseFacebookPost(new JSONObject(get(url)));
		} catch (Exception e) {
			WFLog.getInstance().logE("getFBFeed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * {id, message (or story), picture, link, type, created_time, updated_time,
	 * likes: {summary: {total_count, has_liked}}, comments: {summary: {total_count}}}.
	 */
	private static PostVO parseFacebookPost(JSONObject json) throws JSONException, ParseException {
		PostVO post = new PostVO();
		post.id = json.getString("id");
		post.message = json.optString("message", json.optString("story"));
		post.picture = json.optString("picture");
		post.link = json.optString("link");
		post.message_type = json.optString("type", "status");
		post.created_time = graphTime(json.getString("created_time"));
		post.updated_time = graphTime(json.optString("updated_time", json.getString("created_time")));
		JSONObject likes = summary(json.optJSONObject("likes"));
		post.FB_like_count = likes.optInt("total_count");
		post.FB_liked = likes.optBoolean("has_liked") ? 1 : 0;
		post.FB_comment_count = summary(json.optJSONObject("comments")).optInt("total_count");
		post.post_type = 0;
		return post;
	}

	/** An edge's summary: total_count, and has_liked for the likes; empty when the edge has none. */
	private static JSONObject summary(JSONObject edge) {
		JSONObject summary = edge == null ? null : edge.optJSONObject("summary");
		return summary == null ? new JSONObject() : summary;
	}

	private static long graphTime(String time) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time).getTime();
	}

	/** The Graph comments (the data array of a comments answer) as CommentVOs. */
	public ArrayList<CommentVO> parseFbComments(String text) throws WFException {
		try {
			JSONArray data = new JSONArray(text);
			ArrayList<CommentVO> comments = new ArrayList<CommentVO>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);
				CommentVO comment = new CommentVO();
				comment.id = json.getString("id");
				comment.message = json.optString("message");
				JSONObject from = json.getJSONObject("from");
				comment.from_userId = from.optString("id");
				comment.from_name = from.optString("name");
				comment.created_time = json.optString("created_time");
				comment.likes_count = json.optInt("like_count");
				comment.user_liked = json.optBoolean("user_likes");
				comments.add(comment);
			}
			return comments;
		} catch (JSONException e) {
			throw new WFException(e.getMessage(), e);
		}
	}

	/**
	 * A post's counts from an FQL URL: {data: [{likes: {count}, comments: {count}}]}, as
	 * [likes, comments]; null on failure.
	 */
	public List<Integer> getFacebookCount(String url) {
		try {
			JSONObject row = new JSONObject(get(url)).getJSONArray("data").getJSONObject(0);
			return Arrays.asList(row.getJSONObject("likes").getInt("count"),
					row.getJSONObject("comments").getInt("count"));
		} catch (Exception e) {
			WFLog.getInstance().logE("getFacebookCount: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The tweets of a screen name, offset of them skipped, one page (ConfigVO's post page size)
	 * after them; null when the player has no Twitter name.
	 */
	public Vector<PostVO> getTwitterPostList(String screenName, int offset) throws TwitterException {
		if (screenName == null || screenName.length() == 0) {
			return null;
		}
		List<Status> timeline = getTwitter().getUserTimeline(screenName,
				new Paging(1, offset + ConfigVO.getMaxPostDownload()));
		Vector<PostVO> posts = new Vector<PostVO>();
		for (int i = offset; i < timeline.size(); i++) {
			posts.add(parseTweet(timeline.get(i)));
		}
		return posts;
	}

	public PostVO getTweet(String id) throws TwitterException {
		return parseTweet(getTwitter().showStatus(Long.parseLong(id)));
	}

	private static PostVO parseTweet(Status status) {
		PostVO post = new PostVO();
		post.id = String.valueOf(status.getId());
		post.message = status.getText();
		post.created_time = status.getCreatedAt().getTime();
		post.updated_time = post.created_time;
		post.post_type = 1;
		return post;
	}

	/** A twitter4j client of the Twitter paths under server_url; the server takes any keys. */
	private static Twitter getTwitter() {
		return new TwitterFactory(new ConfigurationBuilder()
				.setRestBaseURL(WebServiceConfig.getServerUrl() + "twitter/")
				.setOAuthConsumerKey("app").setOAuthConsumerSecret("app")
				.setOAuthAccessToken("app").setOAuthAccessTokenSecret("app").build()).getInstance();
	}

	/**
	 * The home grid's data from the server (GET home/), parsed as parseHomeJson does; the answer is
	 * kept in FileCache "home_data", where the grid reads it next.
	 */
	public List<Object> getHomeData() throws IOException, JSONException {
		String json = get(url("home/"));
		List<Object> list = parseHomeJson(json);
		FileCache.writeFile(LivelyGridMenuFragment.HOME_DATA, json);
		return list;
	}

	/**
	 * The home data {video, photo, player, bio, news, match} as the grid's list: 0 MediaItem
	 * (video), 1 CategoryItem (photo album), 2 PlayerVO, 3 Cast, 4 News, 5 Match (the last three
	 * as parseCast, parseNews and parseMatch read them); null where the data has no such item.
	 */
	public List<Object> parseHomeJson(String text) throws JSONException {
		JSONObject home = new JSONObject(text);
		List<Object> list = new ArrayList<Object>();
		JSONObject json = home.optJSONObject("video");
		MediaItem video = null;
		if (json != null) {
			video = new MediaItem();
			video.id = json.optString("id");
			video.type = MediaItem.VIDEO_STR;
			video.urlThumbnail = json.optString("thumb_url");
			video.updatedAt = json.optLong("updated_time");
		}
		list.add(video);
		json = home.optJSONObject("photo");
		CategoryItem photo = null;
		if (json != null) {
			photo = new CategoryItem(json.optString("name"), json.optString("thumb_url"));
			photo.id = json.optString("id");
			photo.updatedAt = json.optLong("updated_time");
		}
		list.add(photo);
		json = home.optJSONObject("player");
		PlayerVO player = null;
		if (json != null) {
			player = new PlayerVO();
			player.id = json.optString("id");
			player.popular_name = json.optString("popular_name");
			player.image = json.optString("image");
			player.latest_post = json.optString("latest_post");
			player.latest_post_type = json.optInt("latest_post_type");
			player.latest_post_time = json.optLong("latest_post_time");
		}
		list.add(player);
		json = home.optJSONObject("bio");
		list.add(json == null ? null : parseCast(json));
		json = home.optJSONObject("news");
		list.add(json == null ? null : parseNews(json));
		json = home.optJSONObject("match");
		list.add(json == null ? null : parseMatch(json));
		return list;
	}

	/**
	 * One of this device's push settings (news or match), "enable" or "disable", from the
	 * push-settings service (GET push/wfpushsetting): {device, match, news}; null on failure.
	 */
	private String getPushSetting(String name) {
		try {
			return new JSONObject(get(url("push/wfpushsetting?os_name=Android&device="
					+ URLEncoder.encode(getDeviceId(), "UTF-8")))).getString(name);
		} catch (Exception e) {
			WFLog.getInstance().logE("push setting " + name + ": " + e.getMessage());
			return null;
		}
	}

	public String getPushNewsSettings() {
		return getPushSetting("news");
	}

	public String getPushMatchesSettings() {
		return getPushSetting("match");
	}

	/**
	 * Sends this device's two push settings (names and values) to the push-settings service at
	 * url (POST); "success" when kept, null on failure.
	 */
	public String updatePushSettings(String url, String key1, String value1, String key2, String value2) {
		try {
			post(url, key1, value1, key2, value2, "device", getDeviceId());
			return "success";
		} catch (IOException e) {
			WFLog.getInstance().logE("updatePushSettings: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The results of one type (Image, News, Video or Web) whose text holds all the words (GET
	 * search/?q=&type=): [{type, title, desc, url, imageURL, thumbWidth, thumbHeight}]; null on
	 * failure.
	 */
	public Vector<SearchItem> search(String words, String type) {
		try {
			JSONArray array = new JSONArray(get(url("search/?q=" + URLEncoder.encode(words, "UTF-8")
					+ "&type=" + URLEncoder.encode(type, "UTF-8"))));
			Vector<SearchItem> items = new Vector<SearchItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				SearchItem item = new SearchItem();
				item.type = json.getString("type");
				item.title = json.optString("title");
				item.desc = json.optString("desc");
				item.url = json.optString("url");
				item.imageURL = json.optString("imageURL");
				item.thumbWidth = json.optInt("thumbWidth", 100);
				item.thumbHeight = json.optInt("thumbHeight", 100);
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			WFLog.getInstance().logE("search: " + e.getMessage());
			return null;
		}
	}

	/**
	 * One page of the news of a category (-1: all) in the request language (GET
	 * news/?category=&lang=&offset=&limit=): [{id, category_id, category_name, title, summary,
	 * content, thumbnail, url, created_date}], newest first. Each item is tagged with the category
	 * and language it was asked for, so the news table finds (and a refresh clears) it again; null
	 * on failure.
	 */
	public List<News> getNewsData(Context ctx, int categoryId, int limit, int offset) {
		try {
			String lang = Utils.getLanguageforRequest();
			JSONArray array = new JSONArray(get(url("news/?category=" + categoryId + "&lang=" + lang
					+ "&offset=" + offset + "&limit=" + limit)));
			List<News> list = new ArrayList<News>();
			for (int i = 0; i < array.length(); i++) {
				News news = parseNews(array.getJSONObject(i));
				news.category = categoryId;
				news.lang = lang;
				list.add(news);
			}
			return list;
		} catch (Exception e) {
			WFLog.getInstance().logE("getNewsData: " + e.getMessage());
			return null;
		}
	}

	/** One news item: {id, category_name, title, summary, content, thumbnail, url, created_date}. */
	private static News parseNews(JSONObject json) {
		News news = new News();
		news.newsId = json.optInt("id");
		news.categoryName = json.optString("category_name");
		news.title = json.optString("title");
		news.summary = json.optString("summary");
		news.content = json.optString("content");
		news.thumbnail = json.optString("thumbnail");
		news.newsDetailUrl = json.optString("url");
		news.createdDate = json.optString("created_date");
		return news;
	}

	/** The cast of a category ("player" or "technical") in the request language (GET cast/?category=&lang=). */
	public List<Cast> getCastData(Context ctx, String category) throws IOException, JSONException {
		String json = get(url("cast/?category=" + URLEncoder.encode(category, "UTF-8") + "&lang="
				+ Utils.getLanguageforRequest()));
		return parseCastJson(ctx, json, 0L, category);
	}

	/**
	 * The members of a category changed since the given time (0: all) in a cast list, as the server
	 * and the bundled bio/<lang>/bio_data.json give it: [{id, category, name, position, order,
	 * thumbnail, html_url, web_url, updated_time}].
	 */
	public List<Cast> parseCastJson(Context ctx, String json, long since, String category) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Cast> list = new ArrayList<Cast>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			if (!item.optString("category").equals(category) || item.optLong("updated_time") < since) {
				continue;
			}
			Cast cast = parseCast(item);
			cast.category = category;
			list.add(cast);
		}
		return list;
	}

	/** One cast member: {id, name, position, order, thumbnail, html_url, web_url}. */
	private static Cast parseCast(JSONObject json) {
		Cast cast = new Cast();
		cast.castId = json.optInt("id");
		cast.castName = json.optString("name");
		cast.castPosition = json.optString("position");
		cast.castOrder = json.optInt("order");
		cast.thumbnail = json.optString("thumbnail");
		cast.castHtmlUrl = json.optString("html_url");
		cast.castWebUrl = json.optString("web_url");
		return cast;
	}

	/**
	 * The club's pages of a holder's type (IntroductionFragmentHolder: introduction,
	 * HistoryFragmentHolder: history) changed since the given time (0: all), in the request language
	 * (GET club/<kind>?since=&lang=): [{title, content, updated_time}].
	 */
	public List<About> getClubData(Context ctx, String type, long since) throws IOException {
		String kind = type.replace("FragmentHolder", "").toLowerCase(Locale.US);
		try {
			JSONArray array = new JSONArray(get(url("club/" + kind + "?since=" + since + "&lang="
					+ Utils.getLanguageforRequest())));
			List<About> list = new ArrayList<About>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				list.add(new About(json.getString("title"), json.getString("content")));
			}
			return list;
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** The URL of a path of the app's server. */
	public static String url(String path) {
		return WebServiceConfig.getServerUrl() + path;
	}

	/** GETs the URL; the answer's text, or an IOException with the server's message. */
	public String get(String url) throws IOException {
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
