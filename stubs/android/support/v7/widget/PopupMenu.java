/*
 * Stand-in for appcompat-v7's android.support.v7.widget.PopupMenu (served only as an AAR built on
 * support 28, which cannot stand beside support-v4 19.1.0): the members the app calls, handed on
 * to the platform's android.widget.PopupMenu.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
	/** Told when the user picks an item of the menu. */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	private final android.widget.PopupMenu mPopup;

	public PopupMenu(Context context, View anchor) {
		mPopup = new android.widget.PopupMenu(context, anchor);
	}

	public void inflate(int menuRes) {
		mPopup.inflate(menuRes);
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		mPopup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return listener.onMenuItemClick(item);
			}
		});
	}

	public void show() {
		mPopup.show();
	}
}
