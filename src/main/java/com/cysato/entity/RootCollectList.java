/*
 * Gson reply with one page of favourite cameras, with pageNumber and totalPage for paging. Each
 * entry names the camera by device name and serial, with its picture, the owner's nickname and
 * head image, and its like count.
 */
package com.cysato.entity;

import java.util.List;

/** A page of favourite cameras. */
public class RootCollectList {
	private boolean success;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public PageEntity getPage() { return page; }
	public static class PageEntity {
		private int pageNumber;
		private int totalPage;
		private List<ListEntity> list;
		public int getPageNumber() { return pageNumber; }
		public int getTotalPage() { return totalPage; }
		public List<ListEntity> getList() { return list; }
		public static class ListEntity {
			/**
			 * None of the entry fields has a setter, so entries stay as Gson parsed them.
			 */
			private int obj_id;
			private String device_name;
			private String device_serial;
			private String pic_url;
			private String camera_owner_nick_name;
			private String head_img;
			private int likes_counts;
			public int getObj_id() { return obj_id; }
			public String getDevice_name() { return device_name; }
			public String getDevice_serial() { return device_serial; }
			public String getPic_url() { return pic_url; }
			public String getCamera_owner_nick_name() { return camera_owner_nick_name; }
			public String getHead_img() { return head_img; }
			public int getLikes_counts() { return likes_counts; }
		}
	}
}
