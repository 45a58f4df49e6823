// Stand-in for the camera cloud SDK (com.videogo): the error of its local checks.
package com.videogo.exception;

public class ExtraException extends BaseException {
	public ExtraException(String message, int errorCode) {
		super(message, errorCode);
	}
}
