/*
 * Plain data record for one photo or video, returned by the web service and written to or read
 * from the media table.
 */
package com.dorvovio.wisefans.bilbao.media;

public class MediaItem {
	public static final String VIDEO_STR = "video";
	public static final String PHOTO_STR = "photo";
	public static final String STATUS_ACTIVE = "actived";
	public static final String STATUS_DELETED = "deleted";

	public String id;
	public String albumID;
	public String type;
	public String title;
	public String description;
	public String url;
	public String urlThumbnail;
	public int likeNo;
	public int viewNo;
	public int commentNo;
	public long createdAt;
	public long updatedAt;
	public String tag;
	public String liked = "unlike";
	public String like_id = "";
	/**
	 * Defaults to the active status. The video sync compares this field case-insensitively with
	 * STATUS_ACTIVE to decide whether to keep or delete a stored row.
	 */
	public String status = "actived";
	public String hashCode;
	public String filename;
	public String thumName;
	public int width;
	public int height;

}
