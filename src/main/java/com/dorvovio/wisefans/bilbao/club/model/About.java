package com.dorvovio.wisefans.bilbao.club.model;

/**
 * One page about the club (an introduction or a history page): its title, which also names the
 * bundled offline copy html/<lang>/<title>.htm, and the URL of its content.
 */
public class About {
	private final String title;
	private final String content;

	public About(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** Pages are the same page when their titles match; a newer copy replaces an older one. */
	@Override
	public boolean equals(Object o) {
		return o instanceof About && title.equals(((About) o).title);
	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}
}
