/*
 * Drives a player's detail screen and its comments screen against post, tweet, like and comment
 * data that the test server holds. The players tab is opened with PlayersTabTest's helpers. `open`
 * waits for a given post count with no server load running, and `row` scrolls the pull-to-refresh
 * list so that the wanted row is laid out before a button in it is clicked. After each action the
 * tests check both the app's PostVO and CommentVO objects and the server's own tables, through
 * likedOnTheStandIn and commentsOnTheStandIn. Player pushes are delivered with newIntent to the
 * running HomeActivity and followed by a wait for its sync.
 */
package com.dorvovio.wisefans.bilbao.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.vo.CommentVO;
import com.dorvovio.wisefans.bilbao.model.vo.PostVO;
import com.dorvovio.wisefans.bilbao.view.PullToRefreshListView;

import standin.StandInServer;

/** A player's posts, likes, comments and counts, on the stand-in's Graph and Twitter paths. */
public class PlayerPostsTest extends AppTestCase {

	/**
	 * Null items are skipped, so the counts cover only real posts or comments. A null list or
	 * adapter gives an empty list.
	 */
	private static List<Object> rows(PullToRefreshListView list) {
		List<Object> rows = new ArrayList<Object>();
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				rows.add(adapter.getItem(i));
			}
		}
		return rows;
	}

	/** The newest post the player's screen lists, or null. */
	private static PostVO newest(PlayerDetailActivity detail) {
		List<Object> posts = rows(list(detail, R.id.player_message_list));
		return posts.isEmpty() ? null : (PostVO) posts.get(0);
	}

	private static PullToRefreshListView list(Activity screen, int id) {
		return (PullToRefreshListView) screen.findViewById(id);
	}

	/** Opens the named player from the tab and waits until the list holds count posts. */
	private static PlayerDetailActivity open(HomeActivity home, String name, int count) {
		PlayerDetailActivity detail = PlayersTabTest.open(home, name);
		// The wait also needs isLoadingFromServer to be false, so no load that is still running
		// can change the list after this returns.
		idleUntil(count + " posts", () -> rows(list(detail, R.id.player_message_list)).size() == count
				&& !detail.isLoadingFromServer);
		return detail;
	}

	/** Starts the app and opens Agirre from the players tab, with his first 20 posts. */
	private PullToRefreshListView agirresPosts() {
		HomeActivity home = startHome();
		PlayersTabTest.openTab(home);
		return list(open(home, "Agirre", 20), R.id.player_message_list);
	}

	/** The row of the item at index (row 0 is the pull header), scrolled to as a finger would. */
	private static View row(PullToRefreshListView list, int index) {
		// Item index maps to list position index + 1 because of the header. The list scrolls up,
		// then down, in 100-pixel steps with a 20 ms idle each, at most 100 times each way, until
		// that position is visible. Scrolling to the last row is also how the tests start loading
		// the next page.
		for (int i = 0; i < 100 && list.getFirstVisiblePosition() > index + 1; i++) {
			list.scrollListBy(-100);
			idle(20);
		}
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < index + 1; i++) {
			list.scrollListBy(100);
			idle(20);
		}
		// Child indexes count from the first visible position, so it is subtracted from the
		// position.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	@Test
	public void aFacebookPageAndATwitterNameEachShowTheirPosts() {
		HomeActivity home = startHome();
		PlayersTabTest.openTab(home);
		// Arrieta's newest post is expected to have post_type 0 and Bengoetxea's post_type 1. The
		// first screen is finished before the second player is opened.
		PlayerDetailActivity arrieta = open(home, "Arrieta", 3);
		assertEquals("My interview with the club TV.", newest(arrieta).message);
		assertEquals(0, newest(arrieta).post_type);
		arrieta.finish();
		PlayerDetailActivity bengoetxea = open(home, "Bengoetxea", 3);
		assertEquals("Great win!", newest(bengoetxea).message);
		assertEquals(1, newest(bengoetxea).post_type);
	}

	@Test
	public void aPlayerWithNeitherLeavesNoLoadingDialog() {
		HomeActivity home = startHome();
		PlayersTabTest.openTab(home);
		PlayerDetailActivity olabarria = PlayersTabTest.open(home, "Olabarria");
		// Waits for the player to be set and then 300 ms more, giving a loading dialog time to
		// appear. The no-account message must then show and no dialog may be showing.
		idleUntil("the player", () -> olabarria.getCurrentPlayer() != null);
		idle(300);
		assertEquals(View.VISIBLE, olabarria.findViewById(R.id.no_fb_tw_msg).getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || !dialog.isShowing());
	}

	@Test
	public void aPhotoOpensAndScrollingToTheEndLoadsTheNextPage() {
		PullToRefreshListView posts = agirresPosts();
		// Tapping the photo of the newest post starts ACTION_VIEW on a URL under /files/posts. A
		// later test removes that post's link, and then no activity starts.
		row(posts, 0).findViewById(R.id.fb_photo).performClick();
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, photo.getAction());
		assertEquals(StandInServer.BASE + "/files/posts/photo1.png", photo.getDataString());

		// Scrolling to the 20th post, the last of the first page, loads the next page: six more
		// posts, 26 in all.
		row(posts, 19);
		idleUntil("the next page", () -> rows(posts).size() == 26);
	}

	@Test
	public void aLikeReachesTheStandInAndASecondTapUnlikes() throws Exception {
		PullToRefreshListView posts = agirresPosts();
		PostVO post = (PostVO) rows(posts).get(0);
		// The newest post begins with three likes, none of them from user 100001. One like makes
		// four and the unlike brings it back to three.
		assertEquals("unaiagirre1_14", post.id);
		row(posts, 0).findViewById(R.id.btn_like).performClick();
		idleUntil("the like", () -> post.FB_liked == 1);
		assertEquals(4, post.FB_like_count);
		assertTrue(likedOnTheStandIn(post.id));
		// A pull to refresh reads the like back from the stand-in.
		posts.onRefresh();
		idleUntil("the refresh", () -> rows(posts).get(0) != post);
		PostVO reloaded = (PostVO) rows(posts).get(0);
		assertEquals(1, reloaded.FB_liked);
		assertEquals(4, reloaded.FB_like_count);
		row(posts, 0).findViewById(R.id.btn_like).performClick();
		idleUntil("the unlike", () -> reloaded.FB_liked == 0);
		assertEquals(3, reloaded.FB_like_count);
		assertFalse(likedOnTheStandIn(post.id));
	}

	/** Taps the comment button of the newest post and starts its comments screen. */
	private static ViewFBCommentActivity openComments(PullToRefreshListView posts) {
		row(posts, 0).findViewById(R.id.imv_fb_comment).performClick();
		// Waits until the tap has queued the comments activity's intent, then startNext starts
		// that activity.
		idleUntil("the comments screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return startNext(ViewFBCommentActivity.class);
	}

	@Test
	public void commentsPageAndALikeAndASentCommentReachTheStandIn() throws Exception {
		PullToRefreshListView posts = agirresPosts();
		PostVO post = (PostVO) rows(posts).get(0);
		ViewFBCommentActivity screen = openComments(posts);
		PullToRefreshListView comments = list(screen, R.id.comment_list);
		// The first page holds ten of the post's 13 comments. Scrolling to row 9 loads the other
		// three.
		idleUntil("the comments", () -> rows(comments).size() == 10);
		CommentVO first = (CommentVO) rows(comments).get(0);
		row(comments, 0).findViewById(R.id.btn_like_comment).performClick();
		// user_liked is set on the comment object itself once the like completes.
		idleUntil("the comment's like", () -> first.user_liked);
		assertTrue(likedOnTheStandIn(first.id));
		row(comments, 9);
		idleUntil("the next comments", () -> rows(comments).size() == 13);

		// An empty comment is not sent.
		screen.findViewById(R.id.btn_send_comment).performClick();
		idle(200);
		// Tapping Send with empty input leaves the server's count for the post at 13.
		assertEquals(13, commentsOnTheStandIn(post.id));
		((EditText) screen.findViewById(R.id.input_comment_text)).setText("Aupa Agirre!");
		screen.findViewById(R.id.btn_send_comment).performClick();
		// The sent comment appears first, at index 0. The server's count and the post's
		// FB_comment_count both go from 13 to 14.
		idleUntil("the comment", () -> rows(comments).size() == 14);
		assertEquals("Aupa Agirre!", ((CommentVO) rows(comments).get(0)).message);
		assertEquals(14, commentsOnTheStandIn(post.id));
		assertEquals(14, ((PostVO) rows(posts).get(0)).FB_comment_count);
	}

	/** An empty next page, the rest being deleted meanwhile, lists no comment twice. */
	@Test
	public void anEmptyNextPageAddsNoComments() throws Exception {
		ViewFBCommentActivity screen = openComments(agirresPosts());
		PullToRefreshListView comments = list(screen, R.id.comment_list);
		idleUntil("the comments", () -> rows(comments).size() == 10);
		Set<String> shown = new HashSet<String>();
		for (Object comment : rows(comments)) {
			shown.add(((CommentVO) comment).id);
		}
		JSONArray all = server.list("fb_comments");
		// Removes every comment that is not already shown, so the next page comes back empty. The
		// loop runs backwards so each removal leaves the indexes still to be visited unchanged.
		// The array's lock is held during the edit.
		synchronized (all) {
			for (int i = all.length() - 1; i >= 0; i--) {
				if (!shown.contains(all.getJSONObject(i).getString("id"))) {
					all.remove(i);
				}
			}
		}
		row(comments, 9);
		// The footer hides once the empty page has been handled. The list must still hold the same
		// ten comments.
		idleUntil("the next page", () -> screen.findViewById(R.id.load_more_footer).getVisibility() == View.GONE);
		assertEquals(10, rows(comments).size());
	}

	/** Comments the Graph fails to give are reported as an error. */
	@Test
	public void commentsThatFailToLoadShowTheError() {
		PullToRefreshListView posts = agirresPosts();
		// Toasts shown by earlier steps are counted first, so only the ones from this screen's
		// load are compared.
		int toasts = ShadowToast.shownToastCount();
		row(posts, 0).findViewById(R.id.imv_fb_comment).performClick();
		idleUntil("the comments screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The server stops after the comments intent is queued but before the screen starts, so
		// the screen's first load fails.
		stopServer();
		ViewFBCommentActivity screen = startNext(ViewFBCommentActivity.class);
		idleUntil("the error", () -> ShadowToast.shownToastCount() == toasts + 2);
		// Two new toasts are expected, and the latest must not be the generic cannot_getdata text.
		assertTrue(!screen.getString(R.string.cannot_getdata).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A photo post without a link opens nothing when its photo is tapped. */
	@Test
	public void aPhotoWithoutALinkOpensNothing() throws Exception {
		// Removes the link of the fb_posts entry at index 13, which the tap below expects to be
		// the post shown in row 0.
		server.list("fb_posts").getJSONObject(13).remove("link");
		PullToRefreshListView posts = agirresPosts();
		row(posts, 0).findViewById(R.id.fb_photo).performClick();
		idle(100);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theCountQueryAnswersFromTheLikesTheStandInHolds() throws Exception {
		// A like by user 100001 raises the post's like count from three to four. Its comment count
		// stays at 13.
		server.list("fb_likes").put(new JSONObject().put("object", "unaiagirre1_14").put("user", "100001"));
		// An array lets the anonymous listener write results back. counts[0] stays 0 until
		// loadComplete runs. loadError does nothing, so a failed query ends only when the wait
		// gives up.
		int[] counts = new int[2];
		new LikeCommentCount("unaiagirre1_14", new LoadLikeCommentListener() {
			@Override
			public void loadComplete(int likes, int comments) {
				counts[0] = likes;
				counts[1] = comments;
			}

			@Override
			public void loadError() {
			}
		}).execute();
		idleUntil("the counts", () -> counts[0] > 0);
		assertEquals(4, counts[0]);
		assertEquals(13, counts[1]);
	}

	@Test
	public void aPushedPostAndAPushedTweetAreFetchedAndShown() throws Exception {
		HomeActivity home = startHome();
		PlayersTabTest.openTab(home);
		// The post and the tweet are added after the tab has loaded, so each one must be fetched
		// when the push naming it arrives.
		server.list("fb_posts").put(new JSONObject().put("id", "ikeraranburu9_4").put("page", "ikeraranburu9")
				.put("from", new JSONObject().put("id", "ikeraranburu9").put("name", "Iker Aranburu"))
				.put("message", "Just signed a new contract!").put("type", "link").put("created_time", "2014-10-05T10:00:00+0000"));
		server.list("tweets").put(new JSONObject().put("id", 520000000000000001L).put("screen_name", "mikelzabala16")
				.put("text", "Thank you all!").put("created_at", "Sun Oct 05 10:00:00 +0000 2014"));
		PlayerDetailActivity post = push(home, "p7", "ikeraranburu9_4", "facebook_post");
		idleUntil("the pushed post", () -> newest(post) != null && newest(post).id.equals("ikeraranburu9_4"));
		post.finish();
		PlayerDetailActivity tweet = push(home, "p9", "520000000000000001", "twitter_post");
		idleUntil("the pushed tweet", () -> newest(tweet) != null && newest(tweet).message.equals("Thank you all!"));
		// Neither fetch may show the no-network toast.
		assertFalse(ShadowToast.showedToast(home.getString(R.string.msg_no_network)));
	}

	@Test
	public void aPushNamingAPostWithoutItsTypeShowsTheListOnce() throws Exception {
		HomeActivity home = startHome();
		PlayersTabTest.openTab(home);
		// The push has a null post type and names a post that is not found. The list must load its
		// three posts with no load still running, and the post_not_found toast text ends with a
		// newline.
		PlayerDetailActivity detail = push(home, "p7", "ikeraranburu9_9", null);
		idleUntil("the posts", () -> rows(list(detail, R.id.player_message_list)).size() == 3 && !detail.isLoadingFromServer);
		assertTrue(ShadowToast.showedToast(home.getString(R.string.post_not_found) + "\n"));
	}

	/** The tap on a player push while the tab is shown: HomeActivity (single top) gets the intent. */
	private PlayerDetailActivity push(HomeActivity home, String player, String post, String type) {
		newIntent(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("push_type", "player")
				.putExtra("push_player_id", player).putExtra("push_post_id", post).putExtra("push_post_type", type));
		// The 200 ms idle lets HomeActivity handle the intent and queue the detail screen before
		// startNext takes it. The tab's sync wait follows.
		idle(200);
		PlayerDetailActivity detail = startNext(PlayerDetailActivity.class);
		PlayersTabTest.idleUntilSynced(home);
		return detail;
	}

	/**
	 * Finds a like whose object is the given id and whose user is 100001, the only user id these
	 * checks look for.
	 */
	private boolean likedOnTheStandIn(String object) throws Exception {
		JSONArray likes = server.list("fb_likes");
		for (int i = 0; i < likes.length(); i++) {
			JSONObject like = likes.getJSONObject(i);
			if (like.getString("object").equals(object) && like.getString("user").equals("100001")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts the server's comments whose post field equals the given post id.
	 */
	private int commentsOnTheStandIn(String post) throws Exception {
		JSONArray comments = server.list("fb_comments");
		int count = 0;
		for (int i = 0; i < comments.length(); i++) {
			count += comments.getJSONObject(i).getString("post").equals(post) ? 1 : 0;
		}
		return count;
	}
}
