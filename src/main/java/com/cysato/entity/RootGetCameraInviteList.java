/*
 * Gson reply with one page of camera shares. Each share has an id, a title, a device serial, a
 * picture, a creation time and the friends it went to. Both the share and the friend rows are
 * Serializable, so a share with its friend list can be put into an Intent or Bundle.
 */
package com.cysato.entity;

import java.io.Serializable;
import java.util.List;

/** A page of camera shares (to me, or mine with the friends shared to). */
public class RootGetCameraInviteList {
	private boolean success;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public PageEntity getPage() { return page; }
	public static class PageEntity {
		private List<ListEntity> list;
		public List<ListEntity> getList() { return list; }
		/**
		 * Serializing a share also writes its friendList, so FriendListEntity has to be
		 * Serializable as well.
		 */
		public static class ListEntity implements Serializable {
			private int id;
			private String title;
			private String device_serial;
			private String pic_url;
			private String created;
			private List<FriendListEntity> friendList;
			private long firstDay; // local, for the sticky header
			public int getId() { return id; }
			public String getTitle() { return title; }
			/**
			 * Title is the only reply field with a setter; firstDay has a getter but no setter
			 * here.
			 */
			public void setTitle(String title) { this.title = title; }
			public String getDevice_serial() { return device_serial; }
			public String getPic_url() { return pic_url; }
			public String getCreated() { return created; }
			public List<FriendListEntity> getFriendList() { return friendList; }
			public long getFirstDay() { return firstDay; }
			public static class FriendListEntity implements Serializable {
				private int id;
				private String nick_name;
				private String head_img;
				private boolean isClick; // local: delete icon shown
				public int getId() { return id; }
				public String getNick_name() { return nick_name; }
				public String getHead_img() { return head_img; }
				public boolean isIsClick() { return isClick; }
				public void setIsClick(boolean isClick) { this.isClick = isClick; }
			}
		}
	}
}
