/*
 * Gson reply for the banner: an outcome flag and a list of ads, each read only for its picture
 * url.
 */
package com.cysato.entity;

import java.util.List;

/** The ads of the video tab banner. */
public class RootAdList {
	private boolean success;
	private List<ListEntity> list;
	public boolean isSuccess() { return success; }
	public List<ListEntity> getList() { return list; }
	public static class ListEntity {
		private String pic_url;
		public String getPic_url() { return pic_url; }
	}
}
