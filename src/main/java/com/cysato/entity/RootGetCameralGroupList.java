/*
 * Gson reply with one page of camera groups, each with an id, a name and a defence status.
 */
package com.cysato.entity;

import java.util.List;

/** A page of camera groups. */
public class RootGetCameralGroupList {
	private boolean success;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public PageEntity getPage() { return page; }
	public static class PageEntity {
		private List<ListEntity> list;
		public List<ListEntity> getList() { return list; }
		public static class ListEntity {
			private int id;
			private String name;
			private int defence_status;
			public int getId() { return id; }
			/**
			 * id and name have setters, so a group can be built or renamed on the client;
			 * defence_status stays read-only.
			 */
			public void setId(int id) { this.id = id; }
			public String getName() { return name; }
			public void setName(String name) { this.name = name; }
			public int getDefence_status() { return defence_status; }
		}
	}
}
