/*
 * Checks how the home grid fills its cells. At launch the cells show bundled home data. They then
 * show the server's data, after the timer's pass or after the refresh button. Rows in the database
 * tables take the place of the home data for their cells. A load that ends after the grid has gone
 * arms no new timer. The large qualifier gives the tablet layout. Transporter.parseHomeJson
 * returns one slot for each cell and leaves null for any cell missing from the JSON. The server's
 * home data is kept in the FileCache file "home_data", which the grid reads on its next pass.
 */
package com.dorvovio.wisefans.bilbao.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;
import com.dorvovio.wisefans.bilbao.model.vo.Cast;
import com.dorvovio.wisefans.bilbao.model.vo.News;
import com.dorvovio.wisefans.bilbao.util.FileCache;
import com.dorvovio.wisefans.bilbao.util.Utils;

/** The home grid: its cells from the tables, the cached or bundled home data and the server. */
public class HomeGridTest extends AppTestCase {

	/**
	 * Reads the text of a view found inside one grid cell, so the same view id can be read from
	 * different cells.
	 */
	static String text(Activity activity, int cell, int view) {
		return ((TextView) activity.findViewById(cell).findViewById(view)).getText().toString();
	}

	@Test
	public void launchShowsTheBundledDataThenTheServersOnTheTimerAndOnRefresh() throws Exception {
		HomeActivity home = startHome();
		assertEquals("HOME", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
		idleUntil("the bundled home data", () -> text(home, R.id.layout_cell_news, R.id.txt_title).equals("New kit on sale"));
		assertEquals("Mikel Zabala", text(home, R.id.layout_cell_social, R.id.txt_name));
		assertEquals("Ander Goikoetxea", text(home, R.id.layout_cell_bio, R.id.txt_name));
		assertEquals("2 - 1", text(home, R.id.layout_cell_match, R.id.txt_goals));
		// The file appears once the first fetch from the server has stored the home data.
		idleUntil("the server's home data kept", () -> FileCache.checkFile("home_data"));

		// The timer's pass, 10 s after the first, shows what the server gave.
		idle(9000);
		idleUntil("the timer's pass", () -> text(home, R.id.layout_cell_news, R.id.txt_title).equals("Cup draw made"));
		assertEquals("Iker Aranburu", text(home, R.id.layout_cell_social, R.id.txt_name));
		assertEquals("Three points at home. Thank you for the noise tonight!", text(home, R.id.layout_cell_social, R.id.txt_message));
		assertEquals("Athletic", text(home, R.id.layout_cell_match, R.id.txt_team1));
		assertEquals("Valencia", text(home, R.id.layout_cell_match, R.id.txt_team2));
		// The match cell shows " - " where the server's data gives no score.
		assertEquals(" - ", text(home, R.id.layout_cell_match, R.id.txt_goals));
		assertEquals("Jon Urrutia", text(home, R.id.layout_cell_bio, R.id.txt_name));

		// New news on the server: the refresh that fetches it keeps it, the next one shows it.
		server.list("home").put(new JSONObject().put("cell", "news").put("id", 32).put("title", "Stadium tour opens")
				.put("summary", "Tours every day.").put("created_date", "2014-10-05 09:00"));
		View refresh = home.findViewById(R.id.btn_lively_refresh);
		refresh.performClick();
		// The progress view shows at once on the click, before the load ends.
		assertEquals(View.VISIBLE, home.findViewById(R.id.pro_lively_refresh).getVisibility());
		idleUntil("the new news kept", () -> FileCache.readFileAsString("home_data").contains("Stadium tour opens"));
		// The refresh button is visible again only when the load has ended, so a second click
		// cannot overlap the first.
		idleUntil("the refresh spinner hidden", () -> refresh.getVisibility() == View.VISIBLE);
		// This second refresh reads the home data the first one kept.
		refresh.performClick();
		idleUntil("the new news shown", () -> text(home, R.id.layout_cell_news, R.id.txt_title).equals("Stadium tour opens"));
		assertEquals("Tours every day.", text(home, R.id.layout_cell_news, R.id.txt_summary));
	}

	@Test
	public void rowsOfTheTablesComeBeforeTheHomeData() {
		HomeActivity home = startHome();
		idleUntil("the server's home data kept", () -> FileCache.checkFile("home_data"));
		News news = new News();
		news.newsId = 7;
		news.title = "From the news table";
		// The markup is stripped when shown, as the summary assertion below expects.
		news.content = "Stored <i>news</i>";
		news.createdDate = "2014-10-04 12:00";
		// The row is given the request language, so the grid counts it for the current language.
		news.lang = Utils.getLanguageforRequest();
		DBHelper.getInstance().getNewsTable().addNewsList(Arrays.asList(news));
		Cast cast = new Cast();
		cast.castId = 5;
		cast.castName = "Table Coach";
		cast.castPosition = "Assistant";
		cast.category = "technical";
		DBHelper.getInstance().getCastTable().addCastList(Arrays.asList(cast));

		home.findViewById(R.id.btn_lively_refresh).performClick();
		idleUntil("the table's news", () -> text(home, R.id.layout_cell_news, R.id.txt_title).equals("From the news table"));
		// A row without summary shows its content.
		assertEquals("Stored news", text(home, R.id.layout_cell_news, R.id.txt_summary));
		// The time text is built from the row's start time with Utils.getDateTime, not copied from
		// createdDate.
		assertEquals(Utils.getDateTime(home, news.getStartTimeByLong(true), false), text(home, R.id.layout_cell_news, R.id.txt_time));
		assertEquals("Table Coach", text(home, R.id.layout_cell_bio, R.id.txt_name));
		// The cells with no rows show the home data kept from the server.
		idleUntil("the kept home data", () -> text(home, R.id.layout_cell_social, R.id.txt_name).equals("Iker Aranburu"));
		assertEquals("From the news table", text(home, R.id.layout_cell_news, R.id.txt_title));
	}

	@Test
	public void leavingHomeDuringALoadKeepsTheAppRunning() throws Exception {
		HomeActivity home = startHome();
		Fragment grid = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
		home.findViewById(R.id.btn_lively_refresh).performClick();
		// The screen is switched to the store while the refresh is still loading, so the load ends
		// after the grid has been removed.
		home.onItemMenuClickListener(HomeActivity.TYPE_STORE, false);
		home.getSupportFragmentManager().executePendingTransactions();
		// The load ends after the grid was removed and arms no new refresh.
		Object timer = field(grid, "mTimer");
		idle(1500);
		// The same timer object after the wait shows that the finished load set no new timer.
		assertSame(timer, field(grid, "mTimer"));
		assertEquals("STORE", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
		home.onBackPressed();
		// Back rebuilds the grid, which fills its cells again.
		idleUntil("the grid again", () -> text(home, R.id.layout_cell_news, R.id.txt_title).length() > 0);
		assertEquals("HOME", ((TextView) home.findViewById(R.id.txt_main_title)).getText().toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletGetsTheTabletLayouts() {
		HomeActivity home = startHome();
		assertTrue(Utils.isTablet(home));
		// The large qualifier must give the tablet header height of 94.
		assertEquals(94, home.findViewById(R.id.header_bar).getLayoutParams().height);
		idleUntil("the bundled home data", () -> text(home, R.id.layout_cell_news, R.id.txt_title).equals("New kit on sale"));
	}

	@Test
	public void homeDataWithoutACellLeavesItsPlaceEmpty() throws Exception {
		List<Object> list = Transporter.getInstance().parseHomeJson("{\"news\": {\"title\": \"Only news\", \"created_date\": \"2014-10-01 10:00\"}}");
		// Six slots, one for each cell; cells missing from the JSON stay null.
		assertEquals(6, list.size());
		assertNull(list.get(0));
		assertNull(list.get(5));
		// The news cell is slot 4.
		News news = (News) list.get(4);
		assertEquals("Only news", news.title);
		// getStartTimeByLong(false) turns the created_date string into epoch milliseconds.
		assertEquals(1412157600000L, news.getStartTimeByLong(false));
	}
}
