/*
 * Gson reply with one page of notices or notifications, with its paging numbers, outcome and
 * message. Each entry has an id, a title, a creation time, a sender head image and a read status.
 * Both text fields are declared because the two kinds of list send the body under different names.
 */
package com.cysato.entity;

import java.util.List;

/** A page of notices (text in "context") or notifications (text in "content"). */
public class RootNotifyData {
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
		public static class ListEntity {
			private int id;
			private String title;
			private String content;
			private String context;
			private String created;
			private String head_img;
			private int status; // 1 unread, 2 read
			public int getId() { return id; }
			public String getTitle() { return title; }
			public String getContent() { return content; }
			public String getContext() { return context; }
			public String getCreated() { return created; }
			public String getHead_img() { return head_img; }
			public int getStatus() { return status; }
			/**
			 * status is the only entry field with a setter, so the read state can change locally
			 * without reloading the page.
			 */
			public void setStatus(int status) { this.status = status; }
		}
	}
}
