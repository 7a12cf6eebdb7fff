/*
 * Callbacks for post loading: a list with an optional error text, a single post, or an error
 * message.
 */
package com.dorvovio.wisefans.bilbao.model.task;

import com.dorvovio.wisefans.bilbao.model.vo.PostVO;

import java.util.Vector;

public interface GetPostTaskListener {
    void onPostListLoaded(Vector<PostVO> posts);
    void onPostListUpdated(Vector<PostVO> posts,
                           String errorMessage);
    void onPostListError(String errorMessage);
    void onPostLoaded(PostVO post);
}
