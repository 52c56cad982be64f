/*
 * Small static helpers for the external storage path and state, directory checks and creation, and
 * closing streams without throwing.
 */
package com.baidu.weiwenda.utils;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static final String PATH_SEPARATOR = File.separator;

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isDirectory(File file) {
		return (file != null) && file.isDirectory();
	}

	/**
	 * Creates the directory and its parents. An existing directory counts as created.
	 */
	public static boolean createNewDirectory(File dir) {
		// The isDirectory test comes first because mkdirs returns false for a directory that
		// already exists.
		return (dir != null) && (dir.isDirectory() || dir.mkdirs());
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// A failed close is printed and swallowed.
				e.printStackTrace();
			}
		}
	}
}
