/*
 * Sends player-related requests on a background thread and reports an int result to a
 * PostPlayerTaskListener on the main thread. params[0] picks the request: a view count posts the
 * player id in params[1] through Transporter, player list info posts PlayerProxy's full player
 * list, and every other type yields 0.
 */
package com.dorvovio.wisefans.bilbao.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.model.PlayerProxy;

public class PostPlayerTask extends AsyncTask<String, Void, Integer> {
    public static final String PLAYER_VIEW_COUNT = "player";
    public static final String LIKE_PLAYER = "like_player";
    public static final String UNLIKE_PLAYER = "unlike_player";
    public static final String PLAYER_LIST_INFO = "player_list_info";

    private PostPlayerTaskListener listener = null;

    public PostPlayerTask(PostPlayerTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String type = params[0];
        Integer result;

        if (type.equals(PLAYER_VIEW_COUNT)) {
            String id = params[1];
            result = Transporter.getInstance().postView(type, id);
        } else if (type.equals(LIKE_PLAYER)) {
            result = 0;
        } else if (type.equals(PLAYER_LIST_INFO)) {
            result = Transporter.getInstance().postPlayerData(
                    PlayerProxy.getAllPlayerList()) ? 0 : -1;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            // A positive result is passed on as the view count, zero means done, and a negative
            // one means failure; for example a failed player list post gives -1 and calls
            // onPostPlayerFailed.
            if (result > 0) {
                listener.onPostPlayerDone(result);
            } else if (result == 0) {
                listener.onPostPlayerListDone();
            } else {
                listener.onPostPlayerFailed();
            }
        }
    }
}
