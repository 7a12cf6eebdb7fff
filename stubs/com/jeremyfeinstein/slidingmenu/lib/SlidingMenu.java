/*
 * Stand-in for the SlidingMenu library (not served): a menu view behind the content view; toggle()
 * slides the content aside to show the menu and back again. Only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** Share of the width the content moves aside when the menu shows. */
	private static final float OPEN_SHARE = 0.8f;

	private final FrameLayout behind;
	private final FrameLayout above;
	private boolean menuShowing = false;
	private boolean slidingEnabled = true;
	private float behindScrollScale = 0.33f;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (slidingEnabled || menuShowing) {
			showMenu(!menuShowing);
		}
	}

	private void showMenu(boolean show) {
		menuShowing = show;
		behind.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		float offset = getWidth() * OPEN_SHARE;
		above.setTranslationX(show ? offset : 0);
		behind.setTranslationX(show ? 0 : -offset * behindScrollScale);
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}
}
