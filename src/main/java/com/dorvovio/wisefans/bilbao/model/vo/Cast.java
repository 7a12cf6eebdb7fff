package com.dorvovio.wisefans.bilbao.model.vo;

/**
 * A member of the cast: a player ("player") or one of the technical staff ("technical"). Lists
 * of them sort by their order in the squad.
 */
public class Cast implements Comparable<Cast> {
	public int castId;
	public String castName;
	public String castPosition;
	public String category;
	public int castOrder;
	public String thumbnail;
	/** The member's page, shown in CastDetailActivity. */
	public String castHtmlUrl;
	/** The "more info" link, opened in the browser. */
	public String castWebUrl;

	@Override
	public int compareTo(Cast another) {
		return castOrder < another.castOrder ? -1 : (castOrder == another.castOrder ? 0 : 1);
	}
}
