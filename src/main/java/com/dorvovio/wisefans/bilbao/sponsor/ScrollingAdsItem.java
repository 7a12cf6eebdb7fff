package com.dorvovio.wisefans.bilbao.sponsor;

import java.io.Serializable;

/**
 * A sponsor's ad as the data carries it: its image, the page it leads to, and where it is shown
 * (type 1: among the players).
 */
public class ScrollingAdsItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String image720;
	private String link;
	private int type;

	public ScrollingAdsItem(String image720, String link) {
		this.image720 = image720;
		this.link = link;
	}

	public String getImage720() {
		return image720;
	}

	public String getLink() {
		return link;
	}

	public void setType(int type) {
		this.type = type;
	}
}
