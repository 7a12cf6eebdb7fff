/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the states of a Session.
 */
package com.facebook;

public enum SessionState {
	CREATED,
	/** A session built on a cached token; the stand-in caches no token, so it is never reached. */
	CREATED_TOKEN_LOADED,
	OPENED,
	/** An open session that has just been granted new permissions. */
	OPENED_TOKEN_UPDATED,
	CLOSED;

	boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
