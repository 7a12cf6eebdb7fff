/*
 * Builds the display settings used when images are loaded through Universal Image Loader.
 */
package com.dorvovio.wisefans.bilbao.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtils {
	/** Options for Universal Image Loader; 0 means no placeholder image. */
	public static DisplayImageOptions getDisplayImageOptions(int emptyImage, int failImage) {
		// Images are cached in memory and on disk; RGB_565 uses half the memory per pixel of
		// ARGB_8888 but drops transparency.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(emptyImage)
				.showImageOnFail(failImage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
