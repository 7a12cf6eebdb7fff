/*
 * Maps each name to a file in the app context's cache folder and stores its text as UTF-8, so a
 * string that is written reads back unchanged.
 */
package com.dorvovio.wisefans.bilbao.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.dorvovio.wisefans.bilbao.app.WISeFansApp;

/** Named text files in the app's cache folder. */
public class FileCache {
	private static File file(String name) {
		return new File(WISeFansApp.getContext().getCacheDir(), name);
	}

	public static boolean checkFile(String name) {
		return file(name).exists();
	}

	public static String readFileAsString(String name) {
		try {
			// A missing or unreadable file is logged and returns null instead of throwing.
			return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			WFLog.getInstance().logE("FileCache: " + e.getMessage());
			return null;
		}
	}

	public static void writeFile(String name, String content) throws IOException {
		// Creates or overwrites the file; the finally closes it even when the write fails, and the
		// IOException reaches the caller.
		FileOutputStream out = new FileOutputStream(file(name));
		try {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}
}
