package com.cysato.entity;

/** The latest app version. */
public class VersionUpdate {
	/**
	 * Field names are the reply's JSON keys, so renaming one leaves it unset after parsing.
	 */
	private boolean success;
	private String version;
	private String url;
	private String remark; // notes, lines split by <br>
	public boolean isSuccess() { return success; }
	public String getVersion() { return version; }
	public String getUrl() { return url; }
	public String getRemark() { return remark; }
}
