// Stand-in for the camera cloud SDK (com.videogo): its local settings holder (the app only keeps a reference).
package com.videogo.util;

public class LocalInfo {
	private static final LocalInfo INSTANCE = new LocalInfo();

	public static LocalInfo getInstance() {
		return INSTANCE;
	}
}
