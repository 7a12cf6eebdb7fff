package com.dorvovio.wisefans.bilbao.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.dorvovio.wisefans.bilbao.app.WISeFansApp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The folders of the downloaded media files and the decoding of those files.
 */
public class ImageUntils {
	public static final int THUMBNAIL_SIZE_WIDTH = 200;
	public static final int THUMBNAIL_SIZE_HEIGHT = 200;

	/** The folder of the downloaded media, ending with a separator; null without storage. */
	public static String getMediaLocationFolder() {
		return folder("media");
	}

	/** The folder of passing image files, ending with a separator; null without storage. */
	public static String getTempLocationFolder() {
		return folder("temp");
	}

	private static String folder(String name) {
		File root = WISeFansApp.getContext().getExternalCacheDir();
		if (root == null) {
			return null;
		}
		File folder = new File(root, name);
		folder.mkdirs();
		return folder.getAbsolutePath() + File.separator;
	}

	/** A file name for text (a URL): its SHA-1 in URL-safe Base64. */
	public static String genSHA1InBase64(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Decodes the image file at filePath, halved as often as it stays at least targetWidth
	 * wide.
	 */
	public static Bitmap loadFromUrl(Context context, String filePath, int targetWidth)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= targetWidth) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + filePath);
		}
		return bitmap;
	}
}
