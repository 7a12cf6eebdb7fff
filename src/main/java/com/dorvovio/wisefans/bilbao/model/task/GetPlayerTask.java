/*
 * Loads the player list from Transporter's CDN call on a background thread and hands it to a
 * GetPlayerTaskListener on the main thread.
 */
package com.dorvovio.wisefans.bilbao.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.model.vo.PlayerVO;

import java.util.Vector;

public class GetPlayerTask extends AsyncTask<Long, Void, Integer> {
    private static final int GET_TASK_DONE           =  0;
    private static final int GET_TASK_FAILED         = -1;

    private GetPlayerTaskListener getPlayerCb;
    
    private Vector<PlayerVO> playerList;

    public GetPlayerTask(GetPlayerTaskListener onGetPlayerCb) {
        getPlayerCb = onGetPlayerCb;
        playerList = new Vector<PlayerVO>();
    }

    @Override
    protected Integer doInBackground(Long... params) {
        // The Long parameters are not read; a null result counts as failure, so the listener gets
        // onPlayerListError rather than an empty list.
        playerList = Transporter.getInstance().getPlayerCDNData();
        return playerList != null ? GET_TASK_DONE : GET_TASK_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == GET_TASK_FAILED) {
            if (getPlayerCb != null) {
                getPlayerCb.onPlayerListError();
            }
        } else {
            if (getPlayerCb != null) {
                getPlayerCb.onPlayerListLoaded(playerList);
            }
        }
    }
}
