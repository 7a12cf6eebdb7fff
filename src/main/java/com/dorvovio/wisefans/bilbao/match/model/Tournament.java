/*
 * Holds a tournament's id, name, language and seasons; equals and hashing rest on the id alone.
 */
package com.dorvovio.wisefans.bilbao.match.model;

import java.util.ArrayList;

/**
 * A tournament in one language, with its seasons.
 */
public class Tournament {
	private String id;
	private String name;
	private String lang;
	private ArrayList<Season> listSeason = new ArrayList<Season>();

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

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public ArrayList<Season> getListSeason() {
		return listSeason;
	}

	public void setListSeason(ArrayList<Season> listSeason) {
		this.listSeason = listSeason;
	}

	/** Tournaments are the same when their ids are. */
	@Override
	public boolean equals(Object o) {
		// String.valueOf lets null ids compare: two tournaments with null ids are equal, and so
		// are a null id and the id text "null". Name, lang and seasons are ignored.
		return o instanceof Tournament && String.valueOf(id).equals(String.valueOf(((Tournament) o).id));
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, so equal tournaments share a hash in sets
		// and maps.
		return String.valueOf(id).hashCode();
	}
}
