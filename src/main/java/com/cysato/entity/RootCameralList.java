/*
 * Gson reply holding one page of cameras, with pageNumber and totalPage for paging and a list of
 * camera rows. Each row carries its id, device name and serial, picture and show urls, channel
 * names, defence status, start and end times as text, a VIP flag and the owner's user name, plus a
 * selection flag kept only on the client.
 */
package com.cysato.entity;

import java.util.List;

/** A page of cameras (own cameras, or live channels' cameras). */
public class RootCameralList {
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
			private int id;
			private String device_name;
			private String device_serial;
			private String pic_url;
			private String show_url;
			private String channel_name;
			private String camera_channel_name;
			private Integer camera_channel_id; // null when the camera is in no channel
			/**
			 * An int, so a reply without it reads as 0.
			 */
			private int defence_status;
			private String start_time;
			private String end_time;
			/**
			 * is_vip stays an int flag as sent, not a boolean.
			 */
			private int is_vip;
			private String user_name;
			private boolean check; // local selection flag
			public int getId() { return id; }
			public String getDevice_name() { return device_name; }
			/**
			 * Only the device name, the picture url and check have setters, so they are the only
			 * row fields that can change after Gson builds the row.
			 */
			public void setDevice_name(String device_name) { this.device_name = device_name; }
			public String getDevice_serial() { return device_serial; }
			public String getPic_url() { return pic_url; }
			public void setPic_url(String pic_url) { this.pic_url = pic_url; }
			public String getShow_url() { return show_url; }
			public String getChannel_name() { return channel_name; }
			public String getCamera_channel_name() { return camera_channel_name; }
			public Integer getCamera_channel_id() { return camera_channel_id; }
			public int getDefence_status() { return defence_status; }
			public String getStart_time() { return start_time; }
			public String getEnd_time() { return end_time; }
			public int getIs_vip() { return is_vip; }
			public String getUser_name() { return user_name; }
			public boolean isCheck() { return check; }
			public void setCheck(boolean check) { this.check = check; }
		}
	}
}
