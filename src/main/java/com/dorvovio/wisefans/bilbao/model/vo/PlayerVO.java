package com.dorvovio.wisefans.bilbao.model.vo;

import com.dorvovio.wisefans.bilbao.sponsor.ScrollingAdsItem;

/**
 * A player as the server lists it, with the local state kept beside it (favourite, hidden,
 * latest post, unread count).
 */
public class PlayerVO implements Cloneable {
	public String id;
	public String name;
	public String popular_name;
	public String number;
	public String position;
	public String birthday;
	public String image;
	/** Facebook page id or name, "" when the player has none. */
	public String facebook = "";
	/** Twitter screen name, "" when the player has none. */
	public String twitter = "";
	/** "actived" or "deleted". */
	public String status;
	public int hide;
	public int is_favorite;
	/** 1: only the page's own posts, else the whole feed. */
	public int myPostOnly;
	public int sorder;
	public long updated_time;
	public int WF_view_count;
	public String latest_post;
	public long latest_post_time;
	/** 0 Facebook, 1 Twitter. */
	public int latest_post_type;
	public int number_comment_lastest;
	public int uread_count;
	public int frPercent;
	private ScrollingAdsItem ads;

	/** The sponsor ad this entry carries, or null for a plain player. */
	public ScrollingAdsItem getAds() {
		return ads;
	}

	public void setAds(ScrollingAdsItem ads) {
		this.ads = ads;
	}

	@Override
	public PlayerVO clone() throws CloneNotSupportedException {
		return (PlayerVO) super.clone();
	}
}
