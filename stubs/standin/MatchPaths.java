/*
 * Part of the stand-in server (see StandInServer): the app's tournament service under
 * /tournaments/, on stubs/data/tournaments.json. Dates in the data are relative to today, so some
 * matches are always past (with a score) and some upcoming (score null):
 *   GET /tournaments/?lang=   [{id, name in lang (else en), seasons: [{id, name, matches: [{id,
 *                             tournament_id, season_id, tournament_name, home, away, ratio,
 *                             start_time "yyyy-MM-dd HH:mm:ss", gmt, display_time}]}]}]
 * A season's "years_ago" gives its name ("2014/2015"); a match's "days" and "time" its start in
 * the zone GMT+gmt.
 */
package standin;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class MatchPaths extends Paths {

	@Override
	Object answer(String method, String path, Map<String, String> params) throws Exception {
		if (!path.equals("/tournaments/") || !method.equals("GET")) {
			return null;
		}
		String lang = params.getOrDefault("lang", "en");
		JSONArray data = server().list("tournaments");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < data.length(); i++) {
			JSONObject tour = data.getJSONObject(i);
			JSONObject names = tour.getJSONObject("name");
			String name = names.optString(lang, names.getString("en"));
			JSONArray seasons = new JSONArray();
			JSONArray tourSeasons = tour.getJSONArray("seasons");
			for (int j = 0; j < tourSeasons.length(); j++) {
				JSONObject season = tourSeasons.getJSONObject(j);
				JSONArray matches = new JSONArray();
				JSONArray seasonMatches = season.getJSONArray("matches");
				for (int k = 0; k < seasonMatches.length(); k++) {
					JSONObject match = seasonMatches.getJSONObject(k);
					matches.put(new JSONObject()
							.put("id", match.getString("id"))
							.put("tournament_id", tour.getString("id"))
							.put("season_id", season.getString("id"))
							.put("tournament_name", name)
							.put("home", match.getJSONObject("home"))
							.put("away", match.getJSONObject("away"))
							.put("ratio", match.get("ratio"))
							.put("start_time", startTime(match))
							.put("gmt", String.valueOf(match.getInt("gmt")))
							.put("display_time", match.optString("display_time")));
				}
				seasons.put(new JSONObject().put("id", season.getString("id"))
						.put("name", seasonName(season.getInt("years_ago"))).put("matches", matches));
			}
			answer.put(new JSONObject().put("id", tour.getString("id")).put("name", name).put("seasons", seasons));
		}
		return answer;
	}

	/** "2014/2015": the season that runs from July, years_ago seasons back. */
	private static String seasonName(int yearsAgo) {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR) - (now.get(Calendar.MONTH) < Calendar.JULY ? 1 : 0) - yearsAgo;
		return year + "/" + (year + 1);
	}
}
