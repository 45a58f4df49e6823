// Replacement for the app's AndBase-style library (com.ugiant): callbacks of a POST, run on the main thread.
package com.ugiant.http;

public abstract class AbStringHttpResponseListener {

	public abstract void onStart();

	/** HTTP 200 with the body as UTF-8 text. */
	public abstract void onSuccess(int statusCode, String content);

	/** Any other status, or an I/O error (statusCode -1). */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	public abstract void onFinish();

	public void onProgress(long bytesWritten, long totalSize) {
	}
}
