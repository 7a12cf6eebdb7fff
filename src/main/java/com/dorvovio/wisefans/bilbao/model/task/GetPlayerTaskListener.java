/*
 * Callbacks from GetPlayerTask: the loaded player vector, or a failure without details.
 */
package com.dorvovio.wisefans.bilbao.model.task;

import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;

import java.util.Vector;

public interface GetPlayerTaskListener {
    public void onPlayerListLoaded(Vector<PlayerVO> productList);
    public void onPlayerListError();
}
