/*
 * Gson fills this reply with one page of help questions: totalPage for paging, and for each entry
 * a title, its content and a status text.
 */
package com.cysato.entity;

import java.util.List;

/** A page of help questions in one category. */
public class HelpList {
	private boolean success;
	private PageEntiy page;
	public boolean isSuccess() { return success; }
	public PageEntiy getPage() { return page; }
	/**
	 * Holds the reply's page object; totalPage is the page count the server reports.
	 */
	public static class PageEntiy {
		private int totalPage;
		private List<ListEntiy> list;
		public int getTotalPage() { return totalPage; }
		public List<ListEntiy> getList() { return list; }
		public static class ListEntiy {
			private String title;
			private String content;
			private String status_str;
			public String getTitle() { return title; }
			public String getContent() { return content; }
			public String getStatus_str() { return status_str; }
		}
	}
}
