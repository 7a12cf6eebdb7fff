/*
 * Shows remote images in ImageViews through three levels. A memory hit is set at once on the
 * calling thread; otherwise a background task tries the disk cache, then downloads, scales and
 * caches the bitmap. The result reaches the view only if it still waits for that URL, and the
 * view's tag holds the URL it last asked for, so a late result for a recycled view is dropped.
 */
package com.dorvovio.wisefans.bilbao.media.wkbitmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Loads images from their URLs into ImageViews off the main thread, scaled down to about the
 * given size, through an ImageCache; a placeholder shows while one loads.
 */
public class ImageFetcher {
	private final int imageSize;
	private int loadingImage;
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** Gives the fetcher its cache; the fragment manager is the one of the screen it serves. */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		// loadImage and clearCache both use this cache, so this must run before either of them; a
		// second call replaces the cache and its memory contents.
		imageCache = new ImageCache(params);
	}

	public void loadImage(Object data, ImageView imageView) {
		String url = String.valueOf(data);
		Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		imageView.setTag(url);
		new LoadTask(imageView, url).execute();
	}

	public void clearCache() {
		imageCache.clearCache();
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView imageView;
		private final String url;

		LoadTask(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// The disk file is named from the hash of the URL string, so a hit here comes from an
			// earlier download of a URL with that hash.
			Bitmap bitmap = imageCache.getBitmapFromDiskCache(url);
			if (bitmap == null) {
				bitmap = download(url);
				if (bitmap != null) {
					imageCache.addBitmapToCache(url, bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The view may show another row's image by now.
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// Only shrinks, keeps the aspect ratio, and runs only when imageSize is positive:
				// with imageSize 200, an 800x600 bitmap gets scale 0.25 and becomes 200x150, while
				// a 150x100 one stays as it is.
				if (bitmap != null && imageSize > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > imageSize) {
					float scale = (float) imageSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
							Math.round(bitmap.getHeight() * scale), true);
				}
				return bitmap;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
