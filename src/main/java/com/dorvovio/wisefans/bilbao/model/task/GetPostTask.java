/*
 * Fetches social posts on a background thread and reports them to a GetPostTaskListener on the
 * main thread. The first parameter picks the mode: a merged Facebook and Twitter list, one
 * Facebook post, or one tweet, each read through the Transporter singleton into the shared
 * postList. doInBackground returns an int status, and onPostExecute maps it to one listener
 * callback, passing errorMessage when Twitter failed.
 */
package com.dorvovio.wisefans.bilbao.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.bilbao.model.PostProxy;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;

import java.util.Vector;

import twitter4j.TwitterException;

public class GetPostTask extends AsyncTask<String, Void, Integer> {
    /**
     * Statuses: 0 and 2 are list results, 2 meaning the Twitter part failed; 1 and -2 are
     * single-post results; -1 means an unrecognised mode.
     */
    private static final int GET_POST_LIST_DONE  =  0;
    private static final int GET_TASK_FAILED     = -1;
    public  static final int GET_ONE_POST_DONE   =  1;
    public  static final int GET_ONE_POST_FAILED =  -2;
    private static final int GET_POST_LIST_DONE_WITH_TW_ERROR       = 2;

    private GetPostTaskListener getPostListener;
    private Vector<PostVO>      postList;
    private String              errorMessage = "";

    public GetPostTask(GetPostTaskListener listener) {
        getPostListener = listener;
        postList = new Vector<PostVO>();
    }

    @Override
    protected void onPreExecute() {
        // Each run starts with an empty message, which the error callbacks receive when no Twitter
        // exception has set one.
        errorMessage = "";
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // For the merged list, params[3] equal to "1" asks for the user's own Facebook posts only;
        // any other value asks for all of them.
        if (params[0].equals(PostProxy.ALL_POST)) {
                    /*
                     * params[0]: all_post
                     * params[1]: facebook url
                     * params[2]: twitter user name
                     * params[3]: only show my post ("0" or "1")
                     */
            if (params[3].equals("1")) {
                return getPostListFromServer(params[1], params[2], 1);
            } else {
                return getPostListFromServer(params[1], params[2], 0);
            }
        } else if (params[0].equals(PostProxy.FACEBOOK_POST)) {
            PostVO post = Transporter.getInstance().getFBFeed(params[1]);
            if (post == null) {
                return GET_ONE_POST_FAILED;
            } else {
                // Single-post modes leave exactly one element in postList so that onPostExecute
                // can read index 0.
                postList.removeAllElements();
                postList.add(post);
                return GET_ONE_POST_DONE;
            }
        } else if (params[0].equals(PostProxy.TWITTER_POST)) {
            PostVO post;
            try {
                post = Transporter.getInstance().getTweet(params[1]);
                if (post == null)
                    return GET_ONE_POST_FAILED;

                postList.removeAllElements();
                postList.add(post);
            } catch (TwitterException e) {
                // Prefers Twitter's own error text and falls back to the exception message; if
                // both are null the message stays empty.
                if (e.getErrorMessage() != null) {
                    errorMessage = e.getErrorMessage();
                } else if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                }
                return GET_ONE_POST_FAILED;
            }

            return GET_ONE_POST_DONE;
        }

        return GET_TASK_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (getPostListener != null) {
            // Every status other than 0, 1 and 2, including -1 and -2, goes to onPostListError;
            // for example a failed single tweet is reported through the list error callback.
            if (result == GET_POST_LIST_DONE) {
                getPostListener.onPostListUpdated(postList, null);
            } else if (result == GET_ONE_POST_DONE) {
                getPostListener.onPostLoaded(postList.get(0));
            } else if (result == GET_POST_LIST_DONE_WITH_TW_ERROR) {
                getPostListener.onPostListUpdated(postList, errorMessage);
            } else {
                getPostListener.onPostListError(errorMessage);
            }
        }
    }

    /**
     * Facebook posts come first and Twitter posts are appended. A null Facebook result just leaves
     * them out, while a null or failing Twitter call returns 2 with whatever Facebook posts were
     * collected, so this never returns a failure status.
     */
    private int getPostListFromServer(String facebook_url, String twitter_name, int myPostOnly) {
        int res = GET_POST_LIST_DONE;
        postList.removeAllElements();

        Vector<PostVO> fbPost = Transporter.getInstance().getFacebookPostList(facebook_url, myPostOnly);
        if (fbPost != null) {
            postList.addAll(fbPost);
        }

        try {
            Vector<PostVO> twPost = Transporter.getInstance().getTwitterPostList(twitter_name, 0);
            if (twPost != null) {
                postList.addAll(twPost);
            } else {
                res = GET_POST_LIST_DONE_WITH_TW_ERROR;
            }
        } catch (TwitterException e) {
            if (e.getErrorMessage() != null) {
                errorMessage = e.getErrorMessage();
            } else if (e.getMessage() != null) {
                errorMessage = e.getMessage();
            }
            res = GET_POST_LIST_DONE_WITH_TW_ERROR;
        }

        return res;
    }
}
