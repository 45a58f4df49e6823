package com.cysato.entity;

/** Reply to placing an order: its code. */
public class RootPutOrder {
	private boolean success;
	private String msg;
	private String code;
	/**
	 * This is getSuccess, not isSuccess like the other replies, and callers use this name.
	 */
	public boolean getSuccess() { return success; }
	public String getMsg() { return msg; }
	public String getCode() { return code; }
}
