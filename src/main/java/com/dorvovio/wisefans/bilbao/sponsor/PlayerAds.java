package com.dorvovio.wisefans.bilbao.sponsor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The ad part of a player or post row; its image is R.id.imv_ads.
 */
public class PlayerAds extends RelativeLayout {

	public PlayerAds(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
