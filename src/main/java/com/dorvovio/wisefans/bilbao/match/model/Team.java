package com.dorvovio.wisefans.bilbao.match.model;

/**
 * One side of a match: its name and the link of its logo.
 */
public class Team {
	private String name;
	private String logoLink;

	public Team(String name, String logoLink) {
		this.name = name;
		this.logoLink = logoLink;
	}

	public String getName() {
		return name;
	}

	public String getLogoLink() {
		return logoLink;
	}
}
