package com.dorvovio.wisefans.bilbao.media.wkbitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Bitmaps kept in memory (a share of the app's memory) and as files in a folder on disk.
 */
public class ImageCache {

	/** Where and how much an ImageCache keeps. */
	public static class ImageCacheParams {
		final File diskCacheDir;
		int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(String diskCacheDir) {
			this.diskCacheDir = new File(diskCacheDir);
		}

		/** The memory cache's size as a share (0.01 to 0.8) of the app's memory. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
		}
	}

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	public ImageCache(ImageCacheParams params) {
		diskCacheDir = params.diskCacheDir;
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		File file = diskFile(key);
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
		File file = diskFile(key);
		if (!file.isFile() && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				file.delete();
			}
		}
	}

	/** Empties the memory cache; the files on disk stay, as the folder may be shared. */
	public void clearCache() {
		memoryCache.evictAll();
	}

	private File diskFile(String key) {
		return new File(diskCacheDir, "img_" + Integer.toHexString(key.hashCode()) + ".png");
	}
}
