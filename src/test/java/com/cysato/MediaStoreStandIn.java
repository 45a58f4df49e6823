package com.cysato;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.cysato.util.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the phone's media store, as its scanner keeps it: the image and video files the app writes. */
public class MediaStoreStandIn extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Video queries are those whose URI path contains /video/; they list .mp4 files, and every
		// other query lists .jpg files.
		boolean video = uri.getPath().contains("/video/");
		List<File> files = new ArrayList<File>();
		// Walks the folder two levels above the screenshot folder, which takes in the record
		// folder as the album test uses it.
		find(new File(Config.SCREENSHOT_FILE_PATH).getParentFile().getParentFile(), video ? ".mp4" : ".jpg", files);
		// Oldest first by modification time, reversed when the sort order mentions DESC.
		files.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()) * (sortOrder != null && sortOrder.contains("DESC") ? -1 : 1));
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "date_added", "datetaken", "duration"});
		// _id counts from 1 as rows are added. date_added is in seconds and datetaken in
		// milliseconds. duration is 0 for videos and null for images.
		for (File f : files) c.addRow(new Object[] {c.getCount() + 1, f.getPath(), f.lastModified() / 1000, f.lastModified(), video ? 0 : null});
		return c;
	}

	private static void find(File dir, String ext, List<File> into) {
		File[] all = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which ends the walk there.
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].isDirectory()) find(all[i], ext, into);
			else if (all[i].getName().endsWith(ext)) into.add(all[i]);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
