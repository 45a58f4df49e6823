/*
 * Gson reply listing the play-hour choices, each by id and remark text.
 */
package com.cysato.entity;

import java.util.List;

/** The choices of live play hours. */
public class RootCameraPlayHoursList {
	private boolean success;
	private List<ListEntity> list;
	public boolean isSuccess() { return success; }
	public List<ListEntity> getList() { return list; }
	public static class ListEntity {
		private int id;
		private String remark;
		private boolean check; // local selection flag
		public int getId() { return id; }
		public String getRemark() { return remark; }
		public boolean isCheck() { return check; }
		/**
		 * A reply that lacks check leaves it false, so selection is set here after parsing.
		 */
		public void setCheck(boolean check) { this.check = check; }
	}
}
