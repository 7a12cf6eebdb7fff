/*
 * Drives the matches tab of HomeActivity under Robolectric, using the match data that the `server`
 * in the base test case serves. Each test reaches the matches in one of three ways: a click on the
 * grid cell, a call to `onItemMenuClickListener`, or a push intent. It then calls `matchList`,
 * which waits until the list holds an exact row count, and only then asserts on the season
 * spinner, row order, row texts or the checked row. Two tests edit the server's live JSON and
 * deliver a push with `newIntent`, to see how a reload changes the list. The last test calls
 * `Match.compareTo`, the match table's upcoming-match query and `MatchAdapter`'s logo fallback
 * directly.
 */
package com.dorvovio.wisefans.bilbao.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.AppTestCase;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.app.HomeActivity;
import com.dorvovio.wisefans.bilbao.match.model.Match;
import com.dorvovio.wisefans.bilbao.match.model.Team;
import com.dorvovio.wisefans.bilbao.model.db.DBHelper;

import standin.StandInServer;

public class MatchesTest extends AppTestCase {

	/** The grid's match cell opens the matches: the current league season, by start time. */
	@Test
	public void listsTheMatchesOfTheSeasonInOrder() {
		HomeActivity home = startHome();
		home.findViewById(R.id.layout_cell_match).performClick();
		// `matchList` waits until the list shows exactly four rows, so the assertions below never
		// read an adapter that is still filling.
		ListView list = matchList(home, 4);

		assertEquals(HomeActivity.TYPE_MATCHES, home.mCurrentTab);
		assertTrue(season(home).startsWith("Spanish League "));
		assertEquals(Arrays.asList("liga-now-1", "liga-now-2", "liga-now-3", "liga-now-4"), ids(list));
		// `row` builds each view from the adapter with no recycled view, so its texts match the
		// adapter's data even for rows off screen.
		View played = row(list, 0);
		assertEquals("Athletic", text(played, R.id.txt_team1));
		assertEquals("Sevilla", text(played, R.id.txt_team2));
		assertEquals("2 - 1", text(played, R.id.txt_goals));
		// The third match, liga-now-3, has not been played yet, as the upcoming-match check in the
		// last test also expects. Its score cell shows only the separator, with no numbers.
		assertEquals(" - ", text(row(list, 2), R.id.txt_goals));
		assertTrue(text(played, R.id.txt_time).length() > 0);
	}

	/** A match push opens on its tournament's season with its match marked. */
	@Test
	public void matchPushOpensThatMatch() {
		// Starting the home screen with a match push skips the grid click. The tournament and
		// season extras choose the season shown, and objectId chooses the marked row.
		HomeActivity home = startHome(push("copa", "copa-now", "copa-now-2"));
		ListView list = matchList(home, 2);

		assertTrue(season(home).startsWith("King's Cup "));
		// The marked match is read through the checked position, not a fixed index, so the check
		// holds wherever the start-time sort puts it.
		Match marked = (Match) list.getItemAtPosition(list.getCheckedItemPosition());
		assertEquals("copa-now-2", marked.getId());
		assertEquals("Date to be fixed", text(row(list, list.getCheckedItemPosition()), R.id.txt_time));
	}

	/** A push while the matches are shown (message 13) loads what the stand-in holds now. */
	@Test
	public void message13ReloadsWhatTheServerHolds() throws Exception {
		HomeActivity home = startHome();
		home.onItemMenuClickListener(HomeActivity.TYPE_MATCHES, false);
		matchList(home, 4);
		// These edits go to the season JSON the server answers with, so they take effect on the
		// next load. The entry at index 0 gets a 3 - 0 score and the entry at index 2 is removed.
		// JSON order is not display order, so the new score appears at row 2 after the reload.
		JSONArray matches = leagueSeason().getJSONArray("matches");
		matches.getJSONObject(0).put("ratio", "3 - 0");
		matches.remove(2);

		// The push arrives while the matches tab is open. Waiting for three rows proves the list
		// was rebuilt from the edited server data and not from the stored rows.
		newIntent(push("liga", "liga-now", "liga-now-3"));
		ListView list = matchList(home, 3);
		assertEquals(Arrays.asList("liga-now-1", "liga-now-2", "liga-now-3"), ids(list));
		assertEquals("liga-now-3", ((Match) list.getItemAtPosition(list.getCheckedItemPosition())).getId());
		assertEquals("3 - 0", text(row(list, 2), R.id.txt_goals));
	}

	/** When the server fails, the screen keeps showing the stored matches. */
	@Test
	public void aFailedLoadKeepsTheStoredMatches() throws Exception {
		HomeActivity home = startHome();
		home.onItemMenuClickListener(HomeActivity.TYPE_MATCHES, false);
		matchList(home, 4);
		// Adds a tournament entry that holds only an id. The test expects the load that the next
		// push starts to fail on it.
		server.list("tournaments").put(new JSONObject().put("id", "broken"));

		newIntent(push("liga", "liga-now", "liga-now-2"));
		// The row count is four both before and after the push. The wait on the checked position
		// is what shows the push has been handled before the ids are compared.
		ListView list = matchList(home, 4);
		idleUntil("the push applied", () -> list.getCheckedItemPosition() == 1);
		assertEquals(Arrays.asList("liga-now-1", "liga-now-2", "liga-now-3", "liga-now-4"), ids(list));
	}

	/**
	 * The rules the list and the grid rest on: matches sort by their real start (time and GMT),
	 * the grid's upcoming match is one not started yet, and a failed logo falls back to the
	 * bundled one named in match/flag_map.json.
	 */
	@Test
	public void startsUpcomingMatchesAndLogoFallback() throws Exception {
		// early starts at 20:00 with GMT 2, which is 18:00 UTC; late starts at 19:30 with GMT 0,
		// which is 19:30 UTC. Ordering by the real instant puts early first, although its local
		// time string is later.
		Match early = match("a", "2015-03-01 20:00:00", "2");
		Match late = match("b", "2015-03-01 19:30:00", "0");
		assertTrue(early.compareTo(late) < 0);

		HomeActivity home = startHome();
		home.onItemMenuClickListener(HomeActivity.TYPE_MATCHES, false);
		ListView list = matchList(home, 4);
		// The query picks at random, so ten draws are taken. Each draw must be one of the two
		// matches not yet started; a failing draw reports its id as the assertion message.
		for (int i = 0; i < 10; i++) {
			Match next = DBHelper.getInstance().getMatchTable().getRandomUpcommingMatch("liga");
			assertTrue(next.getId(), next.getId().equals("liga-now-3") || next.getId().equals("liga-now-4"));
		}
		// A tournament id with no matches gives null.
		assertNull(DBHelper.getInstance().getMatchTable().getRandomUpcommingMatch("none"));

		MatchAdapter adapter = new MatchAdapter(home);
		// As these assertions show, fallbackKey turns "Real Sociedad " into the key real_sociedad.
		// A name with no entry in the bundled map gives the empty string.
		assertEquals("real_sociedad", adapter.fallbackKey("Real Sociedad "));
		assertEquals("", adapter.fallbackKey("Nobody"));
		// A reused row shows no logo for a team whose logo fails and has no bundled one.
		Match nobody = match("n", "2015-03-01 20:00:00", "2");
		// This logo URL is one the test expects to fail. With no bundled key for "Nobody", there
		// is nothing to fall back to.
		nobody.setTeamHome(new Team("Nobody", StandInServer.BASE + "/files/match/nobody.png"));
		adapter.setMatches(new ArrayList<Match>(Arrays.asList((Match) list.getItemAtPosition(0), nobody)));
		// Row 0 is built first so that a real logo loads into this view. Reusing the same view for
		// row 1 must then leave it with no drawable, not the stale Athletic logo.
		View row = adapter.getView(0, null, list);
		ImageView logo = (ImageView) row.findViewById(R.id.img_team1);
		idleUntil("the logo", () -> logo.getDrawable() != null);
		adapter.getView(1, row, list);
		// A fixed pause lets any late image load finish before the check that the reused view
		// stayed empty.
		idle(300);
		assertNull(logo.getDrawable());
	}

	private Intent push(String tournamentId, String seasonId, String objectId) {
		return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("push_type", "match")
				.putExtra("tournamentId", tournamentId).putExtra("seasonId", seasonId).putExtra("objectId", objectId)
				.putExtra("message", "Kick-off soon");
	}


	/**
	 * The first season of the first tournament in the server's list. The reload test edits it in
	 * place and treats it as the league's current season.
	 */
	private JSONObject leagueSeason() throws Exception {
		return server.list("tournaments").getJSONObject(0).getJSONArray("seasons").getJSONObject(0);
	}

	/**
	 * The list view may not exist yet when the wait begins, so the lambda checks for null. The
	 * view is looked up again after the wait because the lambda's local variable cannot be
	 * returned.
	 */
	private static ListView matchList(HomeActivity home, int count) {
		idleUntil(count + " matches", () -> {
			ListView list = (ListView) home.findViewById(R.id.list_match);
			return list != null && list.getCount() == count;
		});
		return (ListView) home.findViewById(R.id.list_match);
	}

	private static String season(HomeActivity home) {
		return (String) ((Spinner) home.findViewById(R.id.spinner_season)).getSelectedItem();
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((Match) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a Match with only id, start time string, GMT offset and two fixed teams whose logo
	 * URLs are empty. These are enough for compareTo and for a row built from the adapter.
	 */
	private static Match match(String id, String startTime, String gmt) {
		Match match = new Match();
		match.setId(id);
		match.setStartTime(startTime);
		match.setGMT(gmt);
		match.setTeamHome(new Team("Athletic", ""));
		match.setTeamAway(new Team("Sevilla", ""));
		return match;
	}
}
