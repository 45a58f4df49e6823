/*
 * Gson reply with one page of friends a camera can be shared with. Each has a user id, a nickname,
 * a head image and a local selection flag; the page carries no paging numbers, only the list.
 */
package com.cysato.entity;

import java.util.List;

/** A page of friends a camera can be shared to. */
public class RootCanToBeInviteFriends {
	private boolean success;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public PageEntity getPage() { return page; }
	public static class PageEntity {
		private List<ListEntity> list;
		public List<ListEntity> getList() { return list; }
		public static class ListEntity {
			private int friend_user_id;
			private String nick_name;
			private String head_img;
			private boolean check; // local selection flag
			public int getFriend_user_id() { return friend_user_id; }
			/**
			 * friend_user_id and nick_name also have setters, so an entry can be filled in without
			 * a reply.
			 */
			public void setFriend_user_id(int friend_user_id) { this.friend_user_id = friend_user_id; }
			public String getNick_name() { return nick_name; }
			public void setNick_name(String nick_name) { this.nick_name = nick_name; }
			public String getHead_img() { return head_img; }
			public boolean isCheck() { return check; }
			public void setCheck(boolean check) { this.check = check; }
		}
	}
}
