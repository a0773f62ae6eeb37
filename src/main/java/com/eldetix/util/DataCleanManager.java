/*
 * Measures and empties cache directories and formats the measured size for display.
 */
package com.eldetix.util;

import java.io.File;
import java.util.Locale;

/**
 * 缓存大小统计和清除.
 */
public class DataCleanManager {

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Children go first, so a directory is empty when delete is called on it. Failed
				// deletes are not reported.
				deleteFilesByDirectory(file);
			}
			file.delete();
		}
	}

	/**
	 * 目录（含子目录）的大小，格式化为 "12.34KB" 这样的文字
	 */
	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	private static long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			// listFiles returns null for a plain file or a path that cannot be listed; only a file
			// adds its length.
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static String getFormatSize(long size) {
		// Anything under 1 MB is shown in KB, so 1536 bytes is "1.50KB" and 0 is "0.00KB".
		// Locale.US keeps a dot as the decimal separator.
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024);
		}
		return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024);
	}
}
