// Replacement for the app's AndBase-style library (com.ugiant): picks a photo (camera or gallery) for upload.
package com.ugiant.util.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadUtil {
	private static final int REQUEST_CAMERA = 3021;
	private static final int REQUEST_GALLERY = 3022;

	/** Asks camera or gallery; the pick comes back to the activity's onActivityResult. */
	public void upload(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" }, (d, which) -> {
			if (which == 0) activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			else activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
		}).show();
	}

	/** The picked photo as a file in the cache dir, or null when the result is not a pick. */
	public File imageResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) return null;
		boolean camera = requestCode == REQUEST_CAMERA && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap;
		if (!camera && !(requestCode == REQUEST_GALLERY && data.getData() != null)) return null;
		File file = new File(activity.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			if (camera) ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
			else try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
				in.transferTo(out);
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
