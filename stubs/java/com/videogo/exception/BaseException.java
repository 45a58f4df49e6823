// Stand-in for the camera cloud SDK (com.videogo): its error, carrying the SDK's error code.
package com.videogo.exception;

public class BaseException extends Exception {
	private final int errorCode;

	public BaseException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	// "class:message:code": callers read the code as the third ':'-separated field.
	@Override
	public String toString() {
		return getClass().getName() + ":" + getMessage() + ":" + errorCode;
	}
}
