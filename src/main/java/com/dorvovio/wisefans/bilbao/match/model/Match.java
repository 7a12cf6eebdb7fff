package com.dorvovio.wisefans.bilbao.match.model;

import com.dorvovio.wisefans.bilbao.util.DateUtils;

/**
 * One match of a season. The start time is written "yyyy-MM-dd HH:mm:ss" in the zone GMT+gmt; the
 * ratio is the score ("2 - 1"), or "null" or blank before the match. Matches sort by start.
 */
public class Match implements Comparable<Match> {
	private String id;
	private String tournamentId;
	private String seasonId;
	private String tourname;
	private Team teamHome;
	private Team teamAway;
	private String ratio;
	private String startTime;
	private String gmt;
	private String displayTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(String tournamentId) {
		this.tournamentId = tournamentId;
	}

	public String getSeasonId() {
		return seasonId;
	}

	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}

	public String getTourname() {
		return tourname;
	}

	public void setTourname(String tourname) {
		this.tourname = tourname;
	}

	public Team getTeamHome() {
		return teamHome;
	}

	public void setTeamHome(Team teamHome) {
		this.teamHome = teamHome;
	}

	public Team getTeamAway() {
		return teamAway;
	}

	public void setTeamAway(Team teamAway) {
		this.teamAway = teamAway;
	}

	public String getRatio() {
		return ratio;
	}

	public void setRatio(String ratio) {
		this.ratio = ratio;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getGMT() {
		return gmt;
	}

	public void setGMT(String gmt) {
		this.gmt = gmt;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	/** The start in epoch ms, read as the home grid reads it: startTime plus " GMT+n" or " GMT-n". */
	public long getStartTimeByLong() {
		int offset = gmt == null || gmt.length() == 0 ? 0 : Integer.parseInt(gmt);
		return DateUtils.getGMTTime(startTime + (offset < 0 ? " GMT-" + (-offset) : " GMT+" + offset));
	}

	@Override
	public int compareTo(Match another) {
		long time = getStartTimeByLong();
		long anotherTime = another.getStartTimeByLong();
		return time < anotherTime ? -1 : (time == anotherTime ? 0 : 1);
	}
}
