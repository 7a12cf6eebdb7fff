package com.dorvovio.wisefans.bilbao.club.model;

import android.os.Handler;

/**
 * A page fragment of a holder's pager: it shows one item, set by the pager's adapter.
 */
public interface AdapterViewFragment<T> {
	/** Shows the item set last. */
	void updateUI();

	/** The handler of the holder the page belongs to. */
	void setParent(Handler handler);

	void setData(T data);

	T getData();
}
