// Stand-in for the camera cloud SDK (com.videogo): local check of a serial number before any cloud call.
package com.videogo.util;

import com.videogo.exception.ExtraException;

public class LocalValidate {
	// A serial is 9 letters or digits.
	public void localValidatSerialNo(String serial) throws ExtraException {
		if (serial == null || serial.length() == 0) {
			throw new ExtraException("serial number is empty", 410026);
		}
		if (!serial.matches("[A-Za-z0-9]{9}")) {
			throw new ExtraException("serial number is not 9 letters or digits", 410030);
		}
	}
}
