/*
 * Holds a season's id, name, tournament id and matches, and orders seasons by name.
 */
package com.dorvovio.wisefans.bilbao.match.model;

import java.util.ArrayList;

/**
 * One season of a tournament, with its matches. Seasons sort newest first by name
 * ("2014/2015" before "2013/2014").
 */
public class Season implements Comparable<Season> {
	private String id;
	private String name;
	private String tournamentId;
	private ArrayList<Match> listMatch = new ArrayList<Match>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTournamentId() {
		return tournamentId;
	}

	public void setTournamentId(String tournamentId) {
		this.tournamentId = tournamentId;
	}

	public ArrayList<Match> getListMatch() {
		return listMatch;
	}

	public void setListMatch(ArrayList<Match> listMatch) {
		this.listMatch = listMatch;
	}

	@Override
	public int compareTo(Season another) {
		// Compares the other season's name with this one, the reverse of natural order: for this
		// "2014/2015" and another "2013/2014", "2013/2014".compareTo("2014/2015") is negative, so
		// this season sorts first. String.valueOf turns a null name into "null" instead of
		// throwing.
		return String.valueOf(another.name).compareTo(String.valueOf(name));
	}
}
