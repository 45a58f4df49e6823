/*
 * Gson reply shared by login and SMS code requests: the outcome and message, then either the code
 * sent or the signed-in user's id, name, head image, type, two tokens, phone and defence status.
 */
package com.cysato.entity;

/** Login / SMS code reply: the signed-in user, or the code sent. */
public class RootLoginData {
	/**
	 * Gson fills only the fields a given reply carries; the rest stay null, 0 or false.
	 */
	private boolean success;
	private String msg;
	private String code;
	private int user_id;
	private String user_name;
	private String head_img;
	private int user_type;
	private String token;
	private String third_token;
	private String mobilephone;
	private int defence_status;
	public boolean isSuccess() { return success; }
	public String getMsg() { return msg; }
	public String getCode() { return code; }
	public int getUser_id() { return user_id; }
	public String getUser_name() { return user_name; }
	public String getHead_img() { return head_img; }
	public int getUser_type() { return user_type; }
	public String getToken() { return token; }
	public String getThird_token() { return third_token; }
	public String getMobilephone() { return mobilephone; }
	public int getDefence_status() { return defence_status; }
}
