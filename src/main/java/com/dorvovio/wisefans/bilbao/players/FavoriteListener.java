/*
 * Callback for a change to a player's favorite state, receiving that player.
 */
package com.dorvovio.wisefans.bilbao.players;

import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;

public interface FavoriteListener {
	public void onChange(PlayerVO players);
}
