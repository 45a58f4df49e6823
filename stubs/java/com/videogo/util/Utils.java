// Stand-in for the camera cloud SDK (com.videogo): id helpers.
package com.videogo.util;

import java.util.UUID;

public class Utils {
	// The id of a device's first camera: a name-based UUID of the device id, as 32 hex digits.
	public static String getCameraId(String deviceId) {
		return UUID.nameUUIDFromBytes((deviceId + "/1").getBytes()).toString().replace("-", "");
	}
}
