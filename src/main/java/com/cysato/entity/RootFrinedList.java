/*
 * Gson reply with one page of friends and its paging numbers. Each friend has a user id, a
 * nickname, a description, a mobile phone and a head image, all read-only.
 */
package com.cysato.entity;

import java.util.List;

/** A page of friends. */
public class RootFrinedList {
	private boolean success;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public PageEntity getPage() { return page; }
	public static class PageEntity {
		private int pageNumber;
		/**
		 * Comparing pageNumber with totalPage tells whether more pages remain.
		 */
		private int totalPage;
		private List<ListEntity> list;
		public int getPageNumber() { return pageNumber; }
		public int getTotalPage() { return totalPage; }
		public List<ListEntity> getList() { return list; }
		public static class ListEntity {
			private int friend_user_id;
			private String nick_name;
			private String friend_description;
			private String mobilephone;
			private String head_img;
			public int getFriend_user_id() { return friend_user_id; }
			public String getNick_name() { return nick_name; }
			public String getFriend_description() { return friend_description; }
			public String getMobilephone() { return mobilephone; }
			public String getHead_img() { return head_img; }
		}
	}
}
