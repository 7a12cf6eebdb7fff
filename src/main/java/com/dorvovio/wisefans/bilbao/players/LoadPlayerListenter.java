/*
 * Callbacks for a finished player load, a failed load or a failed local read.
 */
package com.dorvovio.wisefans.bilbao.players;

public interface LoadPlayerListenter {

	public void onDataLoaded();

	public void onDataLoadFail();

	public void onPlayerLoadLocalError();

}
