package com.dorvovio.wisefans.bilbao.search;

/**
 * One search result, with what SearchedFullViewActivity shows of it. type is "Image", "News",
 * "Video" or "Web".
 */
public class SearchItem {
	public String type;
	public String title;
	public String desc;
	public String url;
	public String imageURL;
	public int thumbWidth;
	public int thumbHeight;
}
