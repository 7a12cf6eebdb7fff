/*
 * Exercises the photo and video tabs of HomeActivity, the image viewer and media pushes, against
 * media data that the test server holds and the tests edit between loads. The static helpers
 * unwrap the pull-to-refresh grids, read the names of the cells currently laid out, send taps and
 * pull gestures, and open the tabs and albums. Each opening helper waits for an exact cell count
 * before it returns. Assertions then read titles, cell names, DBManager tables and files in the
 * media cache folder. Every check follows a wait on the state it reads, because the loads, the
 * sorts and Clear finish asynchronously.
 */
package com.dorvovio.wisefans.bilbao.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.ImageViewerActivity;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.util.WatermarkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** The photo and video tabs, the viewer and the pushes, on the stand-in's media. */
public class MediaTest extends AppTestCase {

	/**
	 * Returns the GridView inside the pull-to-refresh wrapper. It returns null when no view with
	 * that id is in the current layout, so waits can poll before the grid exists.
	 */
	static GridView grid(HomeActivity home, int id) {
		View view = home.findViewById(id);
		return view == null ? null : ((PullToRefreshGridView) view).getRefreshableView();
	}

	/** The names or titles of the cells the grid shows, in order. */
	static List<String> shown(HomeActivity home, int id) {
		// Only children that are currently laid out are read, not every adapter item, so the names
		// match what is on screen. A missing grid gives an empty list.
		List<String> names = new ArrayList<String>();
		GridView grid = grid(home, id);
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}

	static String title(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString();
	}

	/** A finger pulling the view down from its top. */
	static void pull(View view) {
		// All events share one timestamp. The finger goes down at y=10, moves in 20-pixel steps to
		// y=400 and lifts there: a 390-pixel drag down from the top, which the refresh tests count
		// on.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 400; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static void tap(HomeActivity home, int id, int position) {
		GridView grid = grid(home, id);
		// The position is used as the child index as well, so this is right only while the grid is
		// laid out from its first item.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	static String text(ImageViewerActivity viewer, int id) {
		return ((TextView) viewer.findViewById(id)).getText().toString();
	}

	HomeActivity openPhotos() {
		return openPhotos(startHome());
	}

	static HomeActivity openPhotos(HomeActivity home) {
		home.findViewById(R.id.layout_photo).performClick();
		// Four is the number of albums in the server's starting data. The wait never ends if a
		// test has changed that count before opening the tab.
		idleUntil("the albums", () -> shown(home, R.id.list_categories).size() == 4);
		return home;
	}

	static void openAlbum(HomeActivity home, String name, int items) {
		// The album is found by the name in its cell, so it must be among the laid-out cells. The
		// wait then expects exactly `items` cells in the album.
		tap(home, R.id.list_categories, shown(home, R.id.list_categories).indexOf(name));
		idleUntil(name, () -> shown(home, R.id.list_media_items).size() == items);
	}

	static HomeActivity openVideos(HomeActivity home) {
		home.findViewById(R.id.layout_video).performClick();
		// Three videos are in the starting data.
		idleUntil("the videos", () -> shown(home, R.id.list_media_items).size() == 3);
		return home;
	}

	/**
	 * Linear search of a server table by id. It returns null when the id is absent, and a caller
	 * chaining put on that null fails at once.
	 */
	private static JSONObject row(JSONArray rows, String id) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void photoTabShowsTheAlbumsSortedAsGridOrList() {
		HomeActivity home = openPhotos();
		assertEquals("PHOTOS", title(home));
		// The grid/list switch starts with the grid icon, read back from the resource its
		// background was created from.
		assertEquals(R.drawable.ic_photo_grid, shadowOf(home.findViewById(R.id.imv_switch_grid).getBackground()).getCreatedFromResId());
		assertEquals(Arrays.asList("Cup night", "Season opener", "Fans' day", "Training camp"),
				shown(home, R.id.list_categories));
		// Opens the sort menu and picks the dialog's third option (index 2). As the next assertion
		// shows, that option orders the albums by name.
		shadowOf(home).clickMenuItem(R.id.menu_sort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle(100);
		assertEquals(Arrays.asList("Cup night", "Fans' day", "Season opener", "Training camp"),
				shown(home, R.id.list_categories));
		// The media control switches the albums to a one-column list, and each row then shows its
		// updated time.
		home.findViewById(R.id.media_control).performClick();
		idle(100);
		assertEquals(1, grid(home, R.id.list_categories).getNumColumns());
		assertTrue(grid(home, R.id.list_categories).getChildAt(0).findViewById(R.id.updated_time).isShown());
	}

	@Test
	public void refreshAddsUpdatesAndRemovesAlbums() throws Exception {
		HomeActivity home = openPhotos();
		JSONArray albums = server.list("media_albums");
		long now = System.currentTimeMillis();
		// a2 is marked deleted and a1 is renamed, each with a fresh updated_time, so the refresh
		// sends both. a2 (Season opener) is removed and a1 reappears as Summer camp.
		row(albums, "a2").put("status", "deleted").put("updated_time", now);
		row(albums, "a1").put("name", "Summer camp").put("updated_time", now);
		// Changed before the kept sync time: not sent again.
		row(albums, "a3").put("name", "Cup final");
		// a6 is a copy of a4 with a new id, the name Derby and a time 1 ms before a1's. It is
		// expected right after Summer camp.
		albums.put(new JSONObject(row(albums, "a4").toString()).put("id", "a6").put("name", "Derby")
				.put("updated_time", now - 1));
		pull(home.findViewById(R.id.list_categories));
		// The wait watches for the deleted album's name to vanish, because the number of laid-out
		// cells can stay the same before and after the refresh.
		idleUntil("the refreshed albums", () -> !shown(home, R.id.list_categories).contains("Season opener"));
		assertEquals(Arrays.asList("Summer camp", "Derby", "Cup night", "Fans' day"),
				shown(home, R.id.list_categories));
		// The deleted album is removed from the album table as well as from the grid.
		assertNull(DBManager.getInstance(home).getAlbumTable().fetchRow("a2"));
	}

	@Test
	public void albumOpensOnItsItemsInTheChosenOrderAndBackReturnsAlsoOnASecondVisit() {
		HomeActivity home = openPhotos();
		openAlbum(home, "Training camp", 3);
		assertEquals("TRAINING CAMP", title(home));
		assertEquals(Arrays.asList("Team talk", "Sprint drills", "Warm-up"), shown(home, R.id.list_media_items));
		shadowOf(home).clickMenuItem(R.id.menu_sort);
		// The fourth sort option (index 3) gives the item order asserted next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle(100);
		assertEquals(Arrays.asList("Sprint drills", "Warm-up", "Team talk"), shown(home, R.id.list_media_items));
		// Going to the home tab and back to photos must reopen the album that was showing, with
		// its three items, and not the album list.
		home.findViewById(R.id.layout_home).performClick();
		idle(300);
		home.findViewById(R.id.layout_photo).performClick();
		idle(300);
		assertEquals(3, shown(home, R.id.list_media_items).size());
		home.onBackPressed();
		idle(100);
		assertEquals("PHOTOS", title(home));
		assertEquals(4, shown(home, R.id.list_categories).size());
		// Back returns to the album list, and the items grid leaves the layout, so findViewById
		// gives null.
		assertNull(home.findViewById(R.id.list_media_items));
	}

	@Test
	public void albumsComeInPagesOf50AndTheRestLoadsAtTheEnd() throws Exception {
		JSONArray albums = server.list("media_albums");
		// 55 copies of a1 with falling updated times give 4 + 55 = 59 albums, more than one page
		// of 50.
		for (int i = 0; i < 55; i++) {
			albums.put(new JSONObject(row(albums, "a1").toString()).put("id", "x" + i)
					.put("name", "Archive " + i).put("updated_time", 1300000000000L - i));
		}
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_cell_photo).performClick();
		// The album table reaches 59 rows once every page is stored, while the grid first shows
		// only the first 50.
		idleUntil("every page", () -> DBManager.getInstance(home).getAlbumTable().fetchPhotoCount() == 59);
		GridView grid = grid(home, R.id.list_categories);
		idleUntil("the first page", () -> grid.getAdapter().getCount() == 50);
		// Selecting the 50th cell (index 49) reaches the end of the first page, which makes the
		// grid load the other nine.
		grid.setSelection(49);
		idleUntil("the rest", () -> grid.getAdapter().getCount() == 59);
		grid.setSelection(58);
		idle(100);
		// Archive 54 has the smallest updated_time of the copies (1300000000000 - 54) and is
		// expected in the last laid-out cell.
		assertEquals("Archive 54", shown(home, R.id.list_categories).get(grid.getChildCount() - 1));

		// Sorted by name, Clear loads again (with an album new on the stand-in, named first): the
		// first page is read again once every page is stored, so the end lists each album once.
		shadowOf(home).clickMenuItem(R.id.menu_sort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// x55 keeps the updated_time copied from a1, so only a full reload after Clear brings it
		// in. Sorted by name, Academy day comes first.
		albums.put(new JSONObject(row(albums, "a1").toString()).put("id", "x55").put("name", "Academy day"));
		// Clear is used only after the watermark file exists in the cache folder.
		idleUntil("the watermark", () -> new File(ImageUntils.getMediaLocationFolder() + WatermarkUtil.FILE_NAME).exists());
		shadowOf(home).clickMenuItem(R.id.menu_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The first page must show the new album at the top. Reading the first page again after
		// every page is stored must still leave 60 distinct albums, not the first page twice.
		idleUntil("the first page again", () -> grid.getAdapter().getCount() == 50 && name(grid, 0).equals("Academy day"));
		grid.setSelection(49);
		idleUntil("the rest again", () -> grid.getAdapter().getCount() == 60);
		Set<String> names = new HashSet<String>();
		// All 60 positions are read through the adapter into a set. Sixty distinct names means no
		// album is listed twice.
		for (int i = 0; i < 60; i++) {
			names.add(name(grid, i));
		}
		assertEquals(60, names.size());
	}

	private static String name(GridView grid, int position) {
		// Builds the cell from the adapter with no recycled view, so any position can be read even
		// when it is not laid out.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void viewerOpensOnTheTappedItemAndMovesToItsNeighbours() throws Exception {
		HomeActivity home = openPhotos();
		openAlbum(home, "Season opener", 3);
		assertEquals(Arrays.asList("Goal of the night", "First goal", "Kick-off"), shown(home, R.id.list_media_items));
		// Taps the second item, First goal. The viewer must open on the tapped item, and btn_play
		// must stay hidden because the item is a photo.
		tap(home, R.id.list_media_items, 1);
		ImageViewerActivity viewer = startNext(ImageViewerActivity.class);
		assertEquals("First goal", text(viewer, R.id.txt_title));
		assertFalse(viewer.findViewById(R.id.btn_play).isShown());
		// The expected path is the media cache folder plus genSHA1InBase64 of the photo's URL. The
		// bitmap shown must have been decoded from that cached file.
		String photo = ImageUntils.getMediaLocationFolder() + ImageUntils.genSHA1InBase64("http://127.0.0.1:8765/files/media/photo3.png");
		idleUntil("the photo", () -> photo.equals(shadowOf(((BitmapDrawable) ((ImageView) viewer
				.findViewById(R.id.image_view)).getDrawable()).getBitmap()).getCreatedFromPath()));
		viewer.findViewById(R.id.btn_next).performClick();
		assertEquals("Kick-off", text(viewer, R.id.txt_title));
		// Kick-off is the last item in the album, so Next is disabled. Two taps on Previous from
		// there reach the first item.
		assertFalse(viewer.findViewById(R.id.btn_next).isEnabled());
		viewer.findViewById(R.id.btn_previous).performClick();
		viewer.findViewById(R.id.btn_previous).performClick();
		assertEquals("Goal of the night", text(viewer, R.id.txt_title));
		// Goal of the night is a video. Play starts an ACTION_VIEW intent on the video's URL.
		viewer.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://127.0.0.1:8765/files/media/v21.mp4", play.getDataString());
	}

	@Test
	public void videoTabListsTheVideosAndOpensOne() {
		HomeActivity home = openVideos(startHome());
		assertEquals("VIDEOS", title(home));
		// The viewer's watermark view is checked only after the watermark file exists in the cache
		// folder.
		idleUntil("the watermark", () -> new File(ImageUntils.getMediaLocationFolder() + WatermarkUtil.FILE_NAME).exists());
		assertEquals(Arrays.asList("Extra time", "Goal of the night", "Open training"), shown(home, R.id.list_media_items));
		tap(home, R.id.list_media_items, 2);
		ImageViewerActivity viewer = startNext(ImageViewerActivity.class);
		assertEquals("Open training", text(viewer, R.id.txt_title));
		assertTrue(viewer.findViewById(R.id.btn_play).isShown());
		assertTrue(((ImageView) viewer.findViewById(R.id.watermark)).getDrawable() != null);
	}

	@Test
	public void clearEmptiesTheCacheAndBothTabsLoadAgain() {
		// Both tabs are loaded first, and the Cup night album opened, so the cache and tables hold
		// photos, videos and album items before Clear.
		HomeActivity home = openPhotos(openVideos(startHome()));
		openAlbum(home, "Cup night", 2);
		home.onBackPressed();
		String folder = ImageUntils.getMediaLocationFolder();
		idleUntil("the watermark", () -> new File(folder + WatermarkUtil.FILE_NAME).exists());
		shadowOf(home).clickMenuItem(R.id.menu_clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty folder shows that Clear deleted the watermark too. The media table then holds
		// no item of album a3, which is Cup night.
		idleUntil("the emptied folder", () -> new File(folder).list().length == 0);
		assertEquals(0, DBManager.getInstance(home).getMediaTable().fetchAllRowsInAlbum("a3", 0, 0).size());
		// After Clear the albums load again with no further tap, and reopening the video tab loads
		// its three videos again.
		idleUntil("the albums again", () -> shown(home, R.id.list_categories).size() == 4);
		openVideos(home);
	}

	@Test
	public void pushOpensTheNamedPhoto() {
		// An album push names the album (a3) and the photo (p31). Home opens the album with its
		// two items and then starts the viewer on that photo.
		HomeActivity home = startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("push_type", "album").putExtra("push_album_id", "a3")
				.putExtra("push_media_id", "p31").putExtra("push_media_type", "photo"));
		idleUntil("the album", () -> shown(home, R.id.list_media_items).size() == 2);
		assertEquals("CUP NIGHT", title(home));
		assertEquals("Lifting the cup", text(startNext(ImageViewerActivity.class), R.id.txt_title));
	}

	@Test
	public void pushOpensTheNamedVideo() {
		// A media push names only the video, so the video tab opens and the viewer starts on v41
		// (Open training).
		HomeActivity home = startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("push_type", "media").putExtra("push_media_id", "v41").putExtra("push_media_type", "video"));
		idleUntil("the videos", () -> shown(home, R.id.list_media_items).size() == 3);
		assertEquals("VIDEOS", title(home));
		assertEquals("Open training", text(startNext(ImageViewerActivity.class), R.id.txt_title));
	}
}
