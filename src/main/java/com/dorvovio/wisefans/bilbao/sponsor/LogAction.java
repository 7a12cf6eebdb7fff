package com.dorvovio.wisefans.bilbao.sponsor;

/**
 * Logs a user action of a screen (to Flurry).
 */
public interface LogAction {
	void action(String action);
}
