package com.cysato.entity;

/** A reply with only its outcome and message. */
public class RootData {
	/**
	 * The same fields as Root, but read through isSuccess.
	 */
	private boolean success;
	private String msg;
	public boolean isSuccess() { return success; }
	public String getMsg() { return msg; }
}
