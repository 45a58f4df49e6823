// Replacement for the app's AndBase-style library (com.ugiant): string checks.
package com.ugiant.util;

public class AbStrUtil {

	public static boolean isEmail(String s) {
		return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isMobileNO(String s) {
		return s != null && s.matches("^1\\d{10}$");
	}
}
