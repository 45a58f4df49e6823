// Stand-in for the camera cloud SDK (com.videogo): hands the files of one folder to the system media scanner.
package com.videogo.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	// Scans every file in the folder whose name ends in "." + extension.
	public void scanFile(String folder, String extension) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		List<String> paths = new ArrayList<String>();
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith("." + extension)) {
				paths.add(f.getAbsolutePath());
			}
		}
		if (!paths.isEmpty()) {
			MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
		}
	}
}
