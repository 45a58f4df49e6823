/*
 * Gson fills this category reply by field name: an outcome flag and a list of categories, each
 * with an id, a name and a status.
 */
package com.cysato.entity;

import java.util.List;

/** The help categories. */
public class HelpCategoryList {
	private boolean success;
	private List<ListEntiy> list;
	public boolean isSuccess() { return success; }
	public List<ListEntiy> getList() { return list; }
	/**
	 * Nested static, so Gson can create entries without an outer instance.
	 */
	public static class ListEntiy {
		private int id;
		private String name;
		private int status; // 1 shown
		public int getId() { return id; }
		public String getName() { return name; }
		public int getStatus() { return status; }
	}
}
