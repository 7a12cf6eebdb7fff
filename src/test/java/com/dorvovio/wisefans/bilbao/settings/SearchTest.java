/*
 * Tests the search screen of HomeActivity and SearchedFullViewActivity against the test server.
 * search opens the search once, picks a result type with the field empty, types the words, taps
 * Search and waits until the loading view hides; titles then reads the SearchItem titles from the
 * result adapter. Results are opened by clicking list rows after populateItems lays them out, and
 * the detail's views, toast and link intent are checked.
 */
package com.dorvovio.wisefans.bilbao.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.app.SearchedFullViewActivity;
import com.dorvovio.wisefans.bilbao.search.SearchItem;

public class SearchTest extends AppTestCase {

	/** Opens the search from the side menu and searches the words among the results of a type. */
	private static HomeActivity search(HomeActivity home, String words, int type) {
		// The field exists only while the search screen is shown, so later calls reuse the open
		// screen and just pick another type.
		if (home.findViewById(R.id.edt_search) == null) {
			home.findViewById(R.id.layout_search).performClick();
			idleUntil("the search", () -> home.findViewById(R.id.edt_search) != null);
		}
		// The type is chosen with the field empty, so that only Search asks the stand-in.
		EditText field = (EditText) home.findViewById(R.id.edt_search);
		field.setText("");
		home.findViewById(type).performClick();
		field.setText(words);
		home.findViewById(R.id.btn_search).performClick();
		// The loading view goes GONE once results or a failure arrive, so it marks the end of the
		// request.
		idleUntil("the results", () -> home.findViewById(R.id.search_loading).getVisibility() == View.GONE);
		return home;
	}

	private static List<String> titles(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.list_search_result);
		List<String> titles = new ArrayList<String>();
		// Titles follow adapter order; each item is cast to SearchItem.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((SearchItem) list.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	/** A search lists the stand-in's matching items; a tapped result opens its detail and link. */
	@Test
	public void searchListsMatchesAndOpensOne() {
		HomeActivity home = search(startHome(), "Stadium", R.id.search_type_image);
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_option_layout).getVisibility());
		assertEquals("SEARCH", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
		// Only the image result titled Stadium at night matches the word.
		assertEquals(List.of("Stadium at night"), titles(home));

		ListView list = (ListView) home.findViewById(R.id.list_search_result);
		// populateItems makes the ListView create its rows, so getChildAt(0) exists for the click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		SearchedFullViewActivity detail = startNext(SearchedFullViewActivity.class);
		assertEquals("Stadium at night", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("The stadium lit up before the derby.", ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
		// The link view shows only host and port.
		assertEquals("127.0.0.1:8765", ((TextView) detail.findViewById(R.id.tv_link)).getText().toString());
		idleUntil("the image", () -> detail.findViewById(R.id.pro_loading).getVisibility() == View.GONE);
		// No toast means the image loaded without an error message.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Tapping the thumbnail starts ACTION_VIEW with the image's URL.
		detail.findViewById(R.id.imv_thumbnail).performClick();
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:8765/files/search/stadium_night.png", link.getDataString());
	}

	/** A video result handed over without an image URL opens with the placeholder. */
	@Test
	public void videoWithoutAnImageOpens() {
		// The intent carries type Video, title and url but no image URL, and the loading view must
		// already be GONE.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchedFullViewActivity.class).putExtra("type", "Video")
				.putExtra("title", "Derby goals").putExtra("url", "http://127.0.0.1:8765/files/search/derby_goals.html");
		SearchedFullViewActivity detail = Robolectric.buildActivity(SearchedFullViewActivity.class, intent).setup().get();
		assertEquals("Derby goals", ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.pro_loading).getVisibility());
	}

	/** Every word must be held, and only the chosen type is listed; no match shows the empty text. */
	@Test
	public void searchHoldsAllWordsOfTheChosenType() {
		// The same words give one news and one video result and none for web, which then shows the
		// empty text.
		HomeActivity home = search(startHome(), "derby goal", R.id.search_type_news);
		assertEquals(List.of("Derby won at home"), titles(home));
		search(home, "derby goal", R.id.search_type_video);
		assertEquals(List.of("Derby goals"), titles(home));
		ListView list = (ListView) home.findViewById(R.id.list_search_result);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		SearchedFullViewActivity detail = startNext(SearchedFullViewActivity.class);
		// A video result's thumbnail is laid out 320 by 180.
		assertEquals(320, detail.findViewById(R.id.imv_thumbnail).getLayoutParams().width);
		assertEquals(180, detail.findViewById(R.id.imv_thumbnail).getLayoutParams().height);
		search(home, "derby goal", R.id.search_type_web);
		assertEquals(List.of(), titles(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.txt_no_result).getVisibility());
	}

	/** A failed search says so and keeps the list. */
	@Test
	public void failedSearchSaysSo() {
		HomeActivity home = search(startHome(), "season", R.id.search_type_news);
		assertEquals(List.of("Season tickets on sale"), titles(home));
		// With the server stopped the next search shows the no-network toast and keeps the earlier
		// results listed.
		stopServer();
		search(home, "club", R.id.search_type_web);
		assertEquals(home.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Season tickets on sale"), titles(home));
	}
}
