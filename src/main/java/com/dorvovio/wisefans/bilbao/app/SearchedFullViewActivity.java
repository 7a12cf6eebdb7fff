/*
 * Shows one search result passed in through Intent extras: its title, description, a link labelled
 * with only its host, and a thumbnail for image and video results loaded through Universal Image
 * Loader. The progress bar stays visible until the image load ends, or is hidden at once when
 * there is nothing to load. Tapping the description or the thumbnail sends a message to the
 * handler inherited from ActivityBase and opens the result URL with ACTION_VIEW.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.media.provider.MediaWebService;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;

import java.io.File;

public class SearchedFullViewActivity extends ActivityBase {

	private String sUrl = "";
	private String sTitle = "";
	private String sDesc = "";
	private String sImageURL = "";
	private String sType = "";

	/**
	 * Replaced by the Intent extras, and for video results by the bounds of the cached image file
	 * when it exists.
	 */
	private int sThumbWidth = 100;// default thumb widh;
	private int sThumbheight = 100;// default thumb height;

	private ImageView iv;
	private RelativeLayout rlBack;
	private ProgressBar waitingDlg;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	private final int DEFAULT_THUMB_SIZE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_detail_result);

		// No memory cache but a disk cache; RGB_565 uses two bytes per pixel against four for
		// ARGB_8888, and the default drawable shows for an empty URI or a failed load.
		mOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.search_detail_default)
			.showImageOnFail(R.drawable.search_detail_default).cacheInMemory(false)
			.cacheOnDisc(true).resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		Intent intent = getIntent();

		sTitle = intent.getStringExtra("title");
		sUrl = intent.getStringExtra("url");
		sDesc = intent.getStringExtra("desc");
		sImageURL = intent.getStringExtra("imageURL");
		// Picks the branch below, matched without regard to case: Image, News, Video or Web.
		sType = intent.getStringExtra("type");
		sThumbWidth = intent.getIntExtra("thumbWidth", DEFAULT_THUMB_SIZE);
		sThumbheight = intent.getIntExtra("thumbHeight", DEFAULT_THUMB_SIZE);

		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText(sTitle);

		TextView desc = (TextView) findViewById(R.id.tv_desc);
		desc.setText(sDesc);

		rlBack = (RelativeLayout) findViewById(R.id.btn_back);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		iv = (ImageView) findViewById(R.id.imv_thumbnail);
		waitingDlg = (ProgressBar) findViewById(R.id.pro_loading);

		// With no image URL no load will end to hide the progress bar, so it is hidden here.
		if (sImageURL == null || sImageURL.equals("")) {
			waitingDlg.setVisibility(View.GONE);
		}

		TextView link = (TextView) findViewById(R.id.tv_link);
		// The anchor targets the full URL but shows only the host from trimLink;
		// LinkMovementMethod makes it tappable.
		link.setText(Html.fromHtml("<a href=\"" + sUrl + "\">"
				+ trimLink(sUrl) + "</a>"));
		link.setMovementMethod(LinkMovementMethod.getInstance());

		desc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performAction();
			}
		});

		if (sType.equalsIgnoreCase("Image")) {
			// for image type
			displayImage(sImageURL, iv, mOptions);
		} else if (sType.equalsIgnoreCase("News")) {
			// for news type
			waitingDlg.setVisibility(View.GONE);
		} else if (sType.equalsIgnoreCase("Video")) {
			/**
			 * For video type, size the thumbnail from the cached image file if
			 * it exists, then load the image. Without an image URL there is no file to size from.
			 */
			if (sImageURL != null) {
				// The cached file is named by the decimal hashCode of the image URL inside the
				// temp folder.
				setImageSize(ImageUntils.getTempLocationFolder()
						+ String.valueOf(sImageURL.hashCode()));
			}
			displayImage(sImageURL, iv, mOptions);
		} else if (sType.equalsIgnoreCase("Web")) {
			// for web type
			waitingDlg.setVisibility(View.GONE);
		}

		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performAction();
			}
		});
	}

	/**
	 * The progress bar is hidden on every outcome; a failure also shows the no-network message,
	 * whatever the FailReason.
	 */
	private void displayImage(String url, final ImageView img,
			DisplayImageOptions options) {
		mImageLoader.displayImage(url, img, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						waitingDlg.setVisibility(View.GONE);
						Toast.makeText(SearchedFullViewActivity.this,
								getString(R.string.msg_no_network), Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						waitingDlg.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						waitingDlg.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * set Thumb Width, Height of image by checking file exit on sdcard, if not,
	 * we'll get thumb width, height default.
	 * 
	 * @param filePath
	 *            : Location of image file on SDcard.
	 */

	private void setImageSize(String filePath) {

		// A missing file keeps the size from the extras or the 100-pixel default.
		File file = new File(filePath);
		if (file.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decode only the image bounds
			options.inJustDecodeBounds = true;
			// inJustDecodeBounds reads only the width and height without loading pixels, so the
			// view gets the file's size in pixels.
			BitmapFactory.decodeFile(filePath, options);
			sThumbWidth = options.outWidth;
			sThumbheight = options.outHeight;

			waitingDlg.setVisibility(View.GONE);
			if (sImageURL != null && !sImageURL.equals("")) {
				iv.getLayoutParams().height = sThumbheight;
				iv.getLayoutParams().width = sThumbWidth;
			}

		} else {
			if (sImageURL != null && !sImageURL.equals("")) {
				iv.getLayoutParams().height = sThumbheight;
				iv.getLayoutParams().width = sThumbWidth;
			}
		}
	}

	private void performAction() {
		// Message code 1 goes to the handler inherited from ActivityBase before the viewer opens.
		Message msgObj = handler.obtainMessage();
		msgObj.what = 1;
		handler.sendMessage(msgObj);

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(sUrl));
		startActivity(intent);
	}

	private String trimLink(String link) {

		String temp = null;
		if (link != null) {
			link = MediaWebService.getInstance(this).replaceStr(link,
					"http://", "");
			link = MediaWebService.getInstance(this).replaceStr(link,
					"https://", "");
			int indx = link.indexOf("/");
			if (indx > 0) {
				temp = link.substring(0, indx);
			} else {
				// no path after the host
				temp = link;
			}
		}
		return temp;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
