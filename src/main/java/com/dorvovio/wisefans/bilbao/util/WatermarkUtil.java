package com.dorvovio.wisefans.bilbao.util;

import com.dorvovio.wisefans.bilbao.media.util.ImageUntils;
import com.dorvovio.wisefans.bilbao.media.util.ImportFile;
import com.dorvovio.wisefans.bilbao.model.task.Transporter;

import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the club's watermark picture, which the media service names, in the media folder, where
 * the photo viewer puts it over the photos.
 */
public class WatermarkUtil {
	public static final String FILE_NAME = "watermark.png";

	/** Fetches the watermark in the background when the media folder lacks it. */
	public void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String folder = ImageUntils.getMediaLocationFolder();
				if (folder == null || new File(folder + FILE_NAME).exists()) {
					return;
				}
				try {
					JSONObject answer = new JSONObject(Transporter.getInstance().get(
							Transporter.url("media/watermark")));
					ImportFile.fetchImage(answer.getString("url"), FILE_NAME);
				} catch (Exception e) {
					WFLog.getInstance().logE("watermark: " + e.getMessage());
				}
			}
		}).start();
	}
}
