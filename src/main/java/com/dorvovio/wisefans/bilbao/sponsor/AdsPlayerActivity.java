/*
 * Shows the ScrollingAdsItem passed under KEY_ADS_ITEM, loading its image720 with Universal Image
 * Loader, and on a tap hands the ad's link to an app that can view it.
 */
package com.dorvovio.wisefans.bilbao.sponsor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the ad it is started with (extra "key_ads_player_item"); a tap opens the ad's page.
 */
public class AdsPlayerActivity extends Activity {
	public static final String KEY_ADS_ITEM = "key_ads_player_item";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_player);
		final ScrollingAdsItem ads = (ScrollingAdsItem) getIntent().getSerializableExtra(KEY_ADS_ITEM);
		ImageView image = (ImageView) findViewById(R.id.imv_ads);
		// The two 0s mean no placeholder image for an empty or failed load.
		ImageLoader.getInstance().displayImage(ads.getImage720(), image, ImageUtils.getDisplayImageOptions(0, 0));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty link makes the tap do nothing.
				if (ads.getLink() != null && ads.getLink().length() > 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getLink())));
				}
			}
		});
	}
}
