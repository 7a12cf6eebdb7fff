/*
 * Receives two counts for a post, or an error signal.
 */
package com.dorvovio.wisefans.bilbao.players;

public interface LoadLikeCommentListener {
	public void loadComplete(int likes, int comments);

	public void loadError();
}
