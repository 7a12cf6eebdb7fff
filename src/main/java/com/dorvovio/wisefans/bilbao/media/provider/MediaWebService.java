package com.dorvovio.wisefans.bilbao.media.provider;

import android.content.Context;

import com.dorvovio.wisefans.bilbao.common.WKSessionStores;
import com.dorvovio.wisefans.bilbao.media.CategoryItem;
import com.dorvovio.wisefans.bilbao.media.MediaItem;
import com.dorvovio.wisefans.bilbao.media.db.AlbumTable;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The client of the server's photo and video service. Each list holds the albums or items changed
 * since a time (status "actived" or "deleted") and comes with the server's time, which the next
 * call sends once the caller has stored the list: the album list's time with
 * updateLastUpdatedTime, the video list's with updateLastUpdatedTimeVideo, an album's media list
 * time through AlbumTable.lastUpdatedTimeTmp.
 */
public class MediaWebService {
	private static final String ALBUM_TIME = "media_album_updated_time";
	private static final String VIDEO_TIME = "media_video_updated_time";

	private static MediaWebService instance;

	private final Context mContext;
	private long albumTime;
	private long videoTime;

	private MediaWebService(Context context) {
		mContext = context;
	}

	public static synchronized MediaWebService getInstance(Context context) {
		if (instance == null) {
			instance = new MediaWebService(context.getApplicationContext());
		}
		return instance;
	}

	/** One page of the albums changed since the last stored album sync. */
	public ArrayList<CategoryItem> getCategoryList(int limit, int offset) throws IOException,
			JSONException {
		JSONObject answer = fetch("media/albums?since=" + storedTime(ALBUM_TIME) + "&limit=" + limit
				+ "&offset=" + offset);
		if (offset == 0) {
			albumTime = answer.getLong("time");
		}
		return parseCategories(answer.getJSONArray("items"));
	}

	/** Every album changed since the last stored album sync. */
	public ArrayList<CategoryItem> getCategoryList() throws IOException, JSONException {
		JSONObject answer = fetch("media/albums?since=" + storedTime(ALBUM_TIME));
		albumTime = answer.getLong("time");
		return parseCategories(answer.getJSONArray("items"));
	}

	/** The photos and videos of an album changed since its lastCheckUpdated. */
	public ArrayList<MediaItem> getMediaList(String albumId) throws IOException, JSONException {
		AlbumTable albumTable = DBManager.getInstance(mContext).getAlbumTable();
		CategoryItem album = albumTable.fetchRow(albumId);
		JSONObject answer = fetch("media/albums/" + albumId + "/media?since="
				+ (album == null ? 0 : album.lastCheckUpdated));
		albumTable.lastUpdatedTimeTmp = answer.getLong("time");
		return parseMedia(answer.getJSONArray("items"));
	}

	/** The videos changed since the last stored video sync. */
	public ArrayList<MediaItem> getVideoList() throws IOException, JSONException {
		JSONObject answer = fetch("media/videos?since=" + storedTime(VIDEO_TIME));
		videoTime = answer.getLong("time");
		return parseMedia(answer.getJSONArray("items"));
	}

	public void updateLastUpdatedTime() {
		WKSessionStores.getIntance().saveLong(ALBUM_TIME, albumTime);
	}

	/** Forgets the album sync time, so the next album list is complete. */
	public void resetUpdatedTime() {
		WKSessionStores.getIntance().delete(ALBUM_TIME);
	}

	public void updateLastUpdatedTimeVideo() {
		WKSessionStores.getIntance().saveLong(VIDEO_TIME, videoTime);
	}

	/** Forgets the video sync time, so the next video list is complete. */
	public void resetLastUpdatedTimeVideo() {
		WKSessionStores.getIntance().delete(VIDEO_TIME);
	}

	public void destroy() {
		instance = null;
	}

	/** src with every find replaced by replacement. */
	public String replaceStr(String src, String find, String replacement) {
		return src.replace(find, replacement);
	}

	private long storedTime(String key) {
		return WKSessionStores.getIntance().getLong(key, 0);
	}

	private JSONObject fetch(String path) throws IOException, JSONException {
		return new JSONObject(Transporter.getInstance().get(Transporter.url(path)));
	}

	private ArrayList<CategoryItem> parseCategories(JSONArray array) throws JSONException {
		ArrayList<CategoryItem> list = new ArrayList<CategoryItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			CategoryItem item = new CategoryItem(json.optString("name"), json.optString("thumb_url"));
			item.id = json.getString("id");
			item.sorder = json.optInt("sorder");
			item.status = json.optString("status", item.status);
			item.createdAt = json.optLong("created_time");
			item.updatedAt = json.optLong("updated_time");
			item.type = json.optString("type", CategoryItem.TYPE_PHOTO);
			item.thumbnail = json.optString("thumbnail");
			list.add(item);
		}
		return list;
	}

	private ArrayList<MediaItem> parseMedia(JSONArray array) throws JSONException {
		ArrayList<MediaItem> list = new ArrayList<MediaItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			MediaItem item = new MediaItem();
			item.id = json.getString("id");
			item.albumID = json.optString("album_id");
			item.type = json.optString("type", MediaItem.PHOTO_STR);
			item.title = json.optString("title");
			item.description = json.optString("description");
			item.url = json.optString("url");
			item.urlThumbnail = json.optString("thumb_url");
			item.likeNo = json.optInt("like_count");
			item.viewNo = json.optInt("view_count");
			item.commentNo = json.optInt("comment_count");
			item.createdAt = json.optLong("created_time");
			item.updatedAt = json.optLong("updated_time");
			item.tag = json.optString("tag");
			item.status = json.optString("status", item.status);
			item.width = json.optInt("width");
			item.height = json.optInt("height");
			list.add(item);
		}
		return list;
	}
}
