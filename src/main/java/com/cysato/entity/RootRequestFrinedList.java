/*
 * Models one page of friend requests sent to the user from a server reply: a success flag and
 * message, then the page number, the page count and a list of requesters. Each requester has an
 * id, a name and a head image.
 */
package com.cysato.entity;

import java.util.List;

/** A page of friend requests to me. */
public class RootRequestFrinedList {
	private boolean success;
	private String msg;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public String getMsg() { return msg; }
	public PageEntity getPage() { return page; }
	public static class PageEntity {
		private int pageNumber;
		private int totalPage;
		private List<ListEntity> list;
		public int getPageNumber() { return pageNumber; }
		public int getTotalPage() { return totalPage; }
		public List<ListEntity> getList() { return list; }
		/**
		 * One requester; it has only getters, so its values come from the parsed reply.
		 */
		public static class ListEntity {
			private int my_user_id;
			private String my_user_name;
			private String head_img;
			public int getMy_user_id() { return my_user_id; }
			public String getMy_user_name() { return my_user_name; }
			public String getHead_img() { return head_img; }
		}
	}
}
