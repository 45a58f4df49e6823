/*
 * Models one page of the user's orders from a server reply: a success flag, then a page with its
 * number, the page count and a list of orders. Each order carries its id, code, shop name, total
 * money, start and end date and time, and a status code. Getters only read the parsed values;
 * status is the one field that has a setter.
 */
package com.cysato.entity;

import java.util.List;

/** A page of my orders. */
public class RootOrderList {
	private boolean success;
	private PageEntity page;
	public boolean isSuccess() { return success; }
	public PageEntity getPage() { return page; }
	/**
	 * One page: pageNumber is the page this reply holds and totalPage is how many pages there are,
	 * so a caller can tell whether more remain.
	 */
	public static class PageEntity {
		private int pageNumber;
		private int totalPage;
		private List<ListEntity> list;
		public int getPageNumber() { return pageNumber; }
		public int getTotalPage() { return totalPage; }
		public List<ListEntity> getList() { return list; }
		public static class ListEntity {
			private int id;
			private String code;
			private String shop_name;
			private double total_money;
			private String start_date;
			private String end_date;
			private String start_time;
			private String end_time;
			private int status; // 1 unpaid, 2 paid, 3 cancelled
			public int getId() { return id; }
			public String getCode() { return code; }
			public String getShop_name() { return shop_name; }
			public double getTotal_money() { return total_money; }
			public String getStart_date() { return start_date; }
			public String getEnd_date() { return end_date; }
			public String getStart_time() { return start_time; }
			public String getEnd_time() { return end_time; }
			public int getStatus() { return status; }
			/**
			 * The only setter, so a shown order's status can be changed in place without parsing
			 * the page again.
			 */
			public void setStatus(int status) { this.status = status; }
		}
	}
}
