package com.dorvovio.wisefans.bilbao.model.vo;

/**
 * A WiseFans account: who it is, its session on the server and, for social login or linking, the
 * Facebook or Twitter account with its token.
 */
public class WFUser {
	public String userId;
	public String sessionToken;
	public String email;
	/** Sent with a registration only; never stored. */
	public String password;
	public String username;
	public String name;
	public String avatar;

	public String socialUserId;
	public String FBToken;
	/** Epoch milliseconds. */
	public long FBTokenExpireDate;
}
