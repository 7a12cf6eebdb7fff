/*
 * Downloads one URL into the media folder. The bytes go first to a sibling file with a .part
 * suffix, which is renamed onto the target name only after the whole body was read, so this method
 * never leaves a half-written target file. An IOException, a non-200 answer or a null folder all
 * give false, and the connection is released on every path.
 */
package com.dorvovio.wisefans.bilbao.media.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads media files into the media folder.
 */
public class ImportFile {

	/** Saves the file at url in the media folder as fileName; false when that fails. */
	public static boolean fetchImage(String url, String fileName) {
		String folder = ImageUntils.getMediaLocationFolder();
		if (folder == null) {
			return false;
		}
		// The name is appended to the folder string as is, with no separator added between them.
		File file = new File(folder + fileName);
		File part = new File(folder + fileName + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
