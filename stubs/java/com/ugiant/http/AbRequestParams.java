// Replacement for the app's AndBase-style library (com.ugiant): form parameters of a POST.
package com.ugiant.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {
	final Map<String, String> strings = new LinkedHashMap<String, String>();
	final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (value != null) strings.put(key, value);
	}

	public void put(String key, int value) {
		strings.put(key, String.valueOf(value));
	}

	/** A file makes the request multipart/form-data. */
	public void put(String key, File file) {
		if (file != null) files.put(key, file);
	}
}
