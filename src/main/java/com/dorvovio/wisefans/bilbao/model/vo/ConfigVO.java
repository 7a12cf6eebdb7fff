package com.dorvovio.wisefans.bilbao.model.vo;

/**
 * Settings of the players' posts and comments: page sizes and the background polling.
 */
public class ConfigVO {
	private static boolean fetchPostBackground = true;
	private static long pollingTimeBackgroundService = 5 * 60 * 1000;
	private static boolean showPostDateTime = true;
	private static int maxPostShow = 100;
	private static int maxPostDownload = 10;
	private static int maxCommentDownload = 10;
	private static int maxCachedComment = 100;

	public static boolean isFetchPostBackground() {
		return fetchPostBackground;
	}

	/** Time in ms between two background syncs of the players' tab. */
	public static long getPollingTimeBackgroundService() {
		return pollingTimeBackgroundService;
	}

	public static boolean isShowPostDateTime() {
		return showPostDateTime;
	}

	/** Load-more stops once a player's list holds this many posts. */
	public static int getMaxPostShow() {
		return maxPostShow;
	}

	/** Posts per page of a player's Facebook posts and tweets; never 0. */
	public static int getMaxPostDownload() {
		return maxPostDownload;
	}

	public static int getMaxCommentDownload() {
		return maxCommentDownload;
	}

	public static int getMaxCachedComment() {
		return maxCachedComment;
	}
}
