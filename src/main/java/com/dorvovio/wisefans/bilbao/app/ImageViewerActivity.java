/*
 * Loads the list of items once in onCreate and resolves the start position, first by the passed
 * index and then by id. If no item matches, the activity finishes before it sets any listener.
 * After that, mPosition is state shared by the arrow buttons, the Play button and showItem. Each
 * showItem call cancels the decode still running and starts a new one. Any decode still in flight
 * is cancelled in onDestroy.
 */
package com.dorvovio.wisefans.bilbao.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.bilbao.R;
import com.dorvovio.wisefans.bilbao.media.DecodeImgTask;
import com.dorvovio.wisefans.bilbao.media.MediaItem;
import com.dorvovio.wisefans.bilbao.media.db.DBManager;
import com.dorvovio.wisefans.bilbao.media.db.MediaTable;
import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.util.MediaConfig;
import com.dorvovio.wisefans.bilbao.media.view.MediaListView;
import com.dorvovio.wisefans.bilbao.util.WatermarkUtil;

import java.util.ArrayList;

/**
 * Full view of the photos and videos of one album (extra album_id), or of the video list (album_id
 * "-1"), in the order MediaConfig sets. It opens on the item media_item_selected (media_item_id),
 * shows a photo whole and a video's picture with a Play button that starts the video, and moves to
 * the previous and next items.
 */
public class ImageViewerActivity extends ActivityBase {
	/**
	 * Fixed for the life of the screen; every position indexes into it.
	 */
	private ArrayList<MediaItem> mItems;
	private int mPosition;
	private ImageView mImage;
	private TextView mTitle;
	private Button mBtnPlay;
	private Button mBtnPrevious;
	private Button mBtnNext;
	/**
	 * The single decode in flight; cancelled before a replacement and on destroy, so a late result
	 * cannot overwrite the current image.
	 */
	private DecodeImgTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		addHeaderDetail();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitle = (TextView) findViewById(R.id.txt_title);
		mImage = (ImageView) findViewById(R.id.image_view);
		mBtnPlay = (Button) findViewById(R.id.btn_play);
		mBtnPrevious = (Button) findViewById(R.id.btn_previous);
		mBtnNext = (Button) findViewById(R.id.btn_next);

		String albumId = getIntent().getStringExtra("album_id");
		String itemId = getIntent().getStringExtra("media_item_id");
		MediaConfig config = MediaConfig.getInstance(getApplicationContext());
		MediaTable table = DBManager.getInstance(this).getMediaTable();
		// The constant is on the left, so a missing album_id extra takes the album branch instead
		// of throwing here.
		if (MediaListView.DEFAULT_ITEM_ID.equals(albumId)) {
			mItems = table.fetchAllVideoItem(config.getItemSortType());
		} else {
			mItems = table.fetchAllRowsInAlbum(albumId, config.getItemSortType(),
					config.getFilterType());
		}
		// Without the extra, the screen starts at the first item.
		mPosition = getIntent().getIntExtra("media_item_selected", 0);
		// The table may have changed since the list was shown: the id decides.
		if (mPosition >= mItems.size() || !mItems.get(mPosition).id.equals(itemId)) {
			// The scan keeps the last match; with no match it stays -1. For example, a stored
			// position 3 in a list now of 2 items falls through to the id scan.
			mPosition = -1;
			for (int i = 0; i < mItems.size(); i++) {
				if (mItems.get(i).id.equals(itemId)) {
					mPosition = i;
				}
			}
		}
		// Stops here, so showItem never runs with -1.
		if (mPosition < 0) {
			finish();
			return;
		}

		String watermark = ImageUntils.getMediaLocationFolder() + WatermarkUtil.FILE_NAME;
		Bitmap watermarkBitmap = BitmapFactory.decodeFile(watermark);
		// When the watermark file is missing, decodeFile returns null and the layout's own
		// watermark image stays.
		if (watermarkBitmap != null) {
			((ImageView) findViewById(R.id.watermark)).setImageBitmap(watermarkBitmap);
		}

		mBtnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous is disabled at position 0 and Next at the last item (see showItem), so
				// these never step outside the list.
				showItem(mPosition - 1);
			}
		});
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showItem(mPosition + 1);
			}
		});
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Plays the shown item's url, which for a video is the video itself, not its
				// thumbnail.
				intent.setDataAndType(Uri.parse(mItems.get(mPosition).url), "video/*");
				startActivity(intent);
			}
		});
		showItem(mPosition);
	}

	private void showItem(int position) {
		// The caller keeps 0 <= position < mItems.size().
		mPosition = position;
		MediaItem item = mItems.get(position);
		boolean video = MediaItem.VIDEO_STR.equalsIgnoreCase(item.type);
		mTitle.setText(item.title);
		mBtnPlay.setVisibility(video ? View.VISIBLE : View.GONE);
		// With 3 items at position 2, Previous is enabled and Next is disabled.
		mBtnPrevious.setEnabled(position > 0);
		mBtnNext.setEnabled(position < mItems.size() - 1);
		// The placeholder replaces the previous item's picture until the new decode finishes.
		mImage.setImageResource(R.drawable.photo_square_huge);

		if (mTask != null) {
			mTask.cancel(true);
		}
		// A video shows its thumbnail and a photo its full image.
		String url = video ? item.urlThumbnail : item.url;
		try {
			mTask = new DecodeImgTask(new DecodeImgTask.IUpdate() {
				@Override
				public void update() {
				}

				@Override
				public void cancel() {
				}

				@Override
				public void finish(Bitmap result) {
					// A null result leaves the placeholder showing.
					if (result != null) {
						mImage.setImageBitmap(result);
					}
				}
			}, url, this, DecodeImgTask.ImgType.TYPE_FULL_VIEW, ImageUntils.genSHA1InBase64(url),
					getResources().getDisplayMetrics().widthPixels);
			mTask.execute();
		} catch (Exception e) {
			// When creating or starting the task throws, the placeholder stays, and later cancels
			// skip the null task.
			mTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		super.onDestroy();
	}
}
