package com.dorvovio.wisefans.bilbao.model.vo;

/**
 * A Facebook comment on a post.
 */
public class CommentVO {
	public String id;
	public String message;
	public String from_userId;
	public String from_name;
	/** The Graph time, e.g. "2014-05-01T12:00:00+0000". */
	public String created_time;
	public int likes_count;
	public boolean user_liked;
}
