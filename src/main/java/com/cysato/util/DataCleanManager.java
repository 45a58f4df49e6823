/*
 * Measures and empties the app's internal cache folder, and its external cache folder when
 * external storage is mounted. Sizes are summed recursively by getFolderSize and turned into short
 * text by getFormatSize. Clearing deletes the contents of each folder and keeps the folders
 * themselves.
 */
package com.cysato.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存清理: size and removal of the app's internal and external cache folders.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// External storage is counted only while it is mounted, the same check clearAllCache
			// uses.
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** Deletes what dir holds; the folder itself stays. */
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A folder's children are emptied first, because File.delete fails on a folder that
			// still has contents.
			deleteDir(f);
			f.delete();
		}
	}

	private static long getFolderSize(File file) {
		File[] files = file == null ? null : file.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file, so a file counts its own length and a null
			// folder counts 0.
			return file == null ? 0 : file.length();
		}
		long size = 0;
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** "0K" under one kilobyte, else like "12.5KB", "1.2MB", "1.05GB". */
	private static String getFormatSize(double size) {
		double kb = size / 1024;
		// For example, 500 bytes gives kb 0.49 and returns "0K", and 1536 bytes gives 1.5 and
		// returns "1.5KB".
		if (kb < 1) {
			return "0K";
		}
		if (kb < 1024) {
			return trim(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return trim(mb) + "MB";
		}
		return trim(mb / 1024) + "GB";
	}

	private static String trim(double value) {
		// Rounds half-up to two places and drops trailing zeros, so 2.0 prints as "2".
		return new java.math.BigDecimal(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
