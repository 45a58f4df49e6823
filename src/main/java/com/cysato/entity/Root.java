package com.cysato.entity;

/** Any reply read only for its outcome and message (error replies). */
public class Root {
	private boolean success;
	/**
	 * Unlike the other replies, the outcome is read with getSuccess, not isSuccess.
	 */
	public String msg;
	public boolean getSuccess() { return success; }
	public String getMsg() { return msg; }
}
