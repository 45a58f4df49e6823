// Replacement for the app's AndBase-style library (com.ugiant): null-safe text for setText.
package com.ugiant.util;

public class AbUtilStr {

	public static String setString(String s) {
		return setString(s, "");
	}

	/** s, or def when s is null or empty. */
	public static String setString(String s, String def) {
		return s == null || s.length() == 0 ? def : s;
	}
}
