/*
 * Gson reply to creating a camera group: the outcome, a message, and the new group, whose id is
 * its only field.
 */
package com.cysato.entity;

/** Reply to creating a camera group. */
public class RootAddCameraGroup {
	private boolean success;
	private String msg;
	private CameraGroupEntity cameraGroup;
	public boolean isSuccess() { return success; }
	public String getMsg() { return msg; }
	public CameraGroupEntity getCameraGroup() { return cameraGroup; }
	public static class CameraGroupEntity {
		private int id;
		public int getId() { return id; }
	}
}
