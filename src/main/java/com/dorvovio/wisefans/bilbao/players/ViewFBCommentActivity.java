/*
 * Hosts FBCommentFragment for one feed post in a window without a title bar, passing it the post
 * id, player id and like count read from the launching intent.
 */
package com.dorvovio.wisefans.bilbao.players;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.dorvovio.wisefans.bilbao.R;

public class ViewFBCommentActivity extends FragmentActivity {

	public static final String FEED_ID = "FEED_ID";
	public static final String LIKE_COUNT = "LIKE_COUNT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_fb_comment);
		String postId = getIntent().getStringExtra(FEED_ID);
		String playerId = getIntent().getStringExtra("PLAYER_ID");
		// A missing like count falls back to 0; missing string extras arrive as null.
		int likeCount = getIntent().getIntExtra(LIKE_COUNT, 0);

		// Any exception while adding the fragment is only printed, so main_container may stay
		// empty.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			FBCommentFragment commentFragment = FBCommentFragment.getIntance(postId, playerId, likeCount);
			fragmentTransaction.replace(R.id.main_container, commentFragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
