/*
 * Receives PostPlayerTask outcomes: done, a positive count, or failure.
 */
package com.dorvovio.wisefans.bilbao.model.task;

public interface PostPlayerTaskListener {
    void onPostPlayerListDone();
    void onPostPlayerDone(int count);
    void onPostPlayerFailed();
}
