package com.dorvovio.wisefans.bilbao.model.vo;

import com.dorvovio.wisefans.bilbao.sponsor.ScrollingAdsItem;

/**
 * A Facebook post or a tweet of a player. The natural order is newest first.
 */
public class PostVO implements Comparable<PostVO> {
	public String id = "";
	public String message;
	public String picture;
	public String link;
	/** 0 Facebook, 1 Twitter. */
	public int post_type;
	/** The Graph type: "status", "link", "photo", "video". */
	public String message_type;
	public long created_time;
	public long updated_time;
	public int FB_like_count;
	public int FB_comment_count;
	public int FB_liked;
	private ScrollingAdsItem ads;

	/** The sponsor ad this row carries, or null for a plain post. */
	public ScrollingAdsItem getAds() {
		return ads;
	}

	@Override
	public int compareTo(PostVO another) {
		return created_time < another.created_time ? 1 : created_time > another.created_time ? -1 : 0;
	}
}
