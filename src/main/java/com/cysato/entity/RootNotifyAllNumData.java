/*
 * Holds notice counts for deleted, read, unread and total, plus a success flag, with a plain
 * setter and getter for each.
 */
package com.cysato.entity;

public class RootNotifyAllNumData {

	private int is_deleted_counts;
	private int is_read_counts;
	private int no_read_counts;
	private boolean success;
	/**
	 * Each count is stored as given. Nothing checks that read, unread and deleted add up to
	 * total_counts, or that any count is non-negative.
	 */
	private int total_counts;
	public void setIs_deleted_counts(int is_deleted_counts) {
		this.is_deleted_counts = is_deleted_counts;
	}
	public void setIs_read_counts(int is_read_counts) {
		this.is_read_counts = is_read_counts;
	}
	public void setNo_read_counts(int no_read_counts) {
		this.no_read_counts = no_read_counts;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public void setTotal_counts(int total_counts) {
		this.total_counts = total_counts;
	}
	public int getIs_deleted_counts() {
		return is_deleted_counts;
	}
	public int getIs_read_counts() {
		return is_read_counts;
	}
	public int getNo_read_counts() {
		return no_read_counts;
	}
	public boolean isSuccess() {
		return success;
	}
	public int getTotal_counts() {
		return total_counts;
	}

	 
}
