package com.dorvovio.wisefans.bilbao.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.facebook.Response;
import com.facebook.Session;
import com.dorvovio.sharing.facebook.FacebookSessionStore;
import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.model.WFAccountProxy;
import com.dorvovio.wisefans.bilbao.model.task.AccountListener;
import com.dorvovio.wisefans.bilbao.model.vo.WFUser;
import com.dorvovio.wisefans.bilbao.players.PlayerDetailActivity;

/**
 * Facebook sharing through the FacebookShare of a player's screen, on the
 * Facebook SDK stand-in and the stand-in server's Graph paths.
 */
public class FacebookShareTest extends AppTestCase {
	private PlayerDetailActivity player;
	private FacebookShare fbShare;

	/**
	 * The home screen is started first, as the launcher would be; idle(300) runs the main looper
	 * so the player screen's posted work finishes before getFbShare is read.
	 */
	@Before
	public void openPlayer() {
		startHome();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerDetailActivity.class);
		intent.putExtra(PlayerDetailActivity.PLAYER_ID, "p1");
		player = Robolectric.buildActivity(PlayerDetailActivity.class, intent).setup().get();
		idle(300);
		fbShare = player.getFbShare();
	}

	@Test
	public void wallPostAfterReadLoginAsksForPublishAndReachesTheWall() throws Exception {
		final boolean[] read = new boolean[1];
		fbShare.requestReadPermission(response -> read[0] = true);
		// A read login must not grant publish_actions, so the post that follows has to ask for
		// that permission itself, which the check after the dialog confirms.
		idleUntil("the read login", () -> read[0]);
		assertFalse(Session.getActiveSession().getPermissions().contains("publish_actions"));

		fbShare.post("http://club.example", "Aupa!");
		Dialog dialog = idleForDialog();
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// The dialog pre-fills the message with the text, a space and the link.
		assertEquals("Aupa! http://club.example", ((EditText) dialog.findViewById(R.id.editTextMessage)).getText().toString());
		((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Aupa Athletic!");
		dialog.findViewById(R.id.btnPost).performClick();
		idleUntil("the share", () -> player.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());

		// The newest post is index 0 of the feed's data array. The stored link is the app's own,
		// not the club link passed to post, and the name is the app's registered name.
		JSONObject post = graph("me/feed").getJSONArray("data").getJSONObject(0);
		assertEquals("Aupa Athletic!", post.getString("message"));
		assertEquals("https://www.fanshare.example", post.getString("link"));
		assertEquals(player.getString(R.string.fb_register_app_name), post.getString("name"));
		assertEquals("Ane Etxeberria", post.getJSONObject("from").getString("name"));
	}

	/** A comment sent from the player's screen before any login is posted once the login ends. */
	@Test
	public void commentFromTheScreenIsSentAfterTheLogin() throws Exception {
		final Response[] answer = new Response[1];
		// Only onCompleted is recorded; if onNoPermission or onAlreadyDone ran instead, idleUntil
		// times out after 20 s.
		fbShare.sendPostComment("unaiagirre1_13", player, "Aupa Unai!", new FacebookShare.UserActionRequestListener() {
			@Override
			public void onCompleted(Response response) {
				answer[0] = response;
			}

			@Override
			public void onNoPermission() {
			}

			@Override
			public void onAlreadyDone() {
			}
		});
		idleUntil("the comment", () -> answer[0] != null);
		assertEquals(null, answer[0].getError());
		assertEquals("Aupa Unai!", graph("unaiagirre1_13/comments").getJSONArray("data").getJSONObject(0).getString("message"));
	}

	@Test
	public void sharedItemCarriesItsThumbnailAndDescription() throws Exception {
		fbShare.shareItem("http://127.0.0.1:8765/files/thumb.png", "Goal!");
		Dialog dialog = idleForDialog();
		dialog.findViewById(R.id.btnPost).performClick();
		idleUntil("the share", () -> player.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

		JSONObject post = graph("me/feed").getJSONArray("data").getJSONObject(0);
		assertEquals("http://127.0.0.1:8765/files/thumb.png", post.getString("picture"));
		// The description is the given text, a space, a newline, a space and the app's fixed
		// media-item description string.
		assertEquals("Goal! \n " + player.getString(R.string.share_fb_media_item_description), post.getString("description"));
	}

	@Test
	public void photoPostReachesTheWall() throws Exception {
		// The caption argument is not what gets stored: the photo's name comes from the text typed
		// into the dialog.
		fbShare.postPhotoToWall(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "ignored");
		Dialog dialog = idleForDialog();
		((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Our stadium");
		dialog.findViewById(R.id.btnPost).performClick();
		idleUntil("the share", () -> player.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

		JSONObject photo = graph("me/photos").getJSONArray("data").getJSONObject(0);
		assertEquals("Our stadium", photo.getString("name"));
		assertTrue(photo.getInt("size") > 0);
	}

	@Test
	public void photoWithoutPictureIsRefusedAndTheFailureShown() throws Exception {
		// With a null bitmap the dialog still opens; the post is refused only when Post is tapped,
		// which shows the failure toast and stores nothing.
		fbShare.postPhotoToWall(null, "ignored");
		Dialog dialog = idleForDialog();
		dialog.findViewById(R.id.btnPost).performClick();
		idleUntil("the failure", () -> player.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, graph("me/photos").getJSONArray("data").length());
	}

	@Test
	public void photoToFriendsWallIsStoredOnTheFriendsWall() throws Exception {
		// Publish permission is requested up front, and the test waits for the session to open
		// before posting to the friend's wall.
		fbShare.requestPublishPermission(response -> { });
		idleUntil("the login", () -> Session.getActiveSession().isOpened());
		final Response[] answer = new Response[1];
		fbShare.postPhotoToFriendWall("100002", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "For you", r -> answer[0] = r);
		idleUntil("the answer", () -> answer[0] != null);
		assertEquals(null, answer[0].getError());

		JSONObject photo = graph("100002/photos").getJSONArray("data").getJSONObject(0);
		assertEquals("For you", photo.getString("name"));
		// The photo is stored under the friend's id with the signed-in user 100001 as sender, and
		// nothing goes under me/photos.
		assertEquals("100001", photo.getJSONObject("from").getString("id"));
		assertEquals(0, graph("me/photos").getJSONArray("data").length());
	}

	@Test
	public void meGivesTheNameTheStoreKeepsAndLinksTheSignedInAccount() throws Exception {
		WFUser user = new WFUser();
		user.email = "nerea@fans.example";
		user.password = "secret";
		final boolean[] done = new boolean[1];
		WFAccountProxy.getInstance().register(user, new AccountListener() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFail(String message) {
			}
		});
		idleUntil("the registration", () -> done[0]);
		String userId = WFAccountProxy.getInstance().getWFUserId();
		assertEquals("N/A", FacebookSessionStore.getUsername(player));

		fbShare.requestReadPermission(response -> { });
		// The read login makes the app fetch the Facebook profile and store its name; the extra
		// idle(300) lets the work that follows storing the name finish before the server is
		// queried.
		idleUntil("the Facebook name", () -> "Ane Etxeberria".equals(FacebookSessionStore.getUsername(player)));
		idle(300);

		// the Facebook account now signs in to the account it was linked to
		JSONObject account = post("account/social_login", "social_user_id=100001");
		// Signing in by social id 100001 returns the user id of the account registered above,
		// which shows the Facebook account was linked to it.
		assertEquals(userId, account.getString("user_id"));
	}

	/**
	 * Waits for the latest dialog to be showing, then checks that it is the share dialog by its
	 * Post button.
	 */
	private static Dialog idleForDialog() {
		idleUntil("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.btnPost));
		return dialog;
	}

	/** What the stand-in's Graph answers for the path, as the signed-in Facebook user. */
	private static JSONObject graph(String path) throws Exception {
		return new JSONObject(read(new URL("http://127.0.0.1:8765/graph/" + path + "?access_token=t").openStream()));
	}

	/**
	 * Sends the form as the request body; setDoOutput makes HttpURLConnection use POST, and the
	 * answer is parsed as JSON.
	 */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new JSONObject(read(connection.getInputStream()));
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it, even when reading fails.
	 */
	private static String read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
