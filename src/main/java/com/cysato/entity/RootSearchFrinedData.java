/*
 * Models a user lookup reply: success flag, message and the user found, with id, nickname, phone,
 * head image and e-mail. AboutMeActivity also reads its own profile reply into this type.
 */
package com.cysato.entity;

/** A user found by phone number. */
public class RootSearchFrinedData {
	private boolean success;
	private String msg;
	private UserEntity user;
	public boolean isSuccess() { return success; }
	public String getMsg() { return msg; }
	public UserEntity getUser() { return user; }
	public static class UserEntity {
		private int id;
		private String nick_name;
		private String mobilephone;
		private String head_img;
		private String email;
		public int getId() { return id; }
		public String getNick_name() { return nick_name; }
		public String getMobilephone() { return mobilephone; }
		public String getHead_img() { return head_img; }
		public String getEmail() { return email; }
	}
}
