/*
 * Holds one alarm for display, filled field by field through its setters. Among the alarm fields,
 * only alarmId, alarmName, alarmPicUrl, deviceSerial, isRead and startTime have getters; the rest
 * are written but cannot be read back through this class. firstDay, visible and checked carry
 * per-row display state beside the alarm data.
 */
package com.cysato.entity;

/** A device alarm copied from the camera SDK for the alarm list, with its list state. */
public class MyAlarmInfo {
	private String alarmId;
	private String alarmName;
	private int alarmType;
	/**
	 * The start time as text, kept beside the numeric startTime.
	 */
	private String alarmStartTime;
	private String alarmPicUrl;
	private int channelNo;
	private String checkSum;
	private String customerInfo;
	private String customerType;
	private int delayTime;
	private String deviceName;
	private String deviceSerial;
	private int encryption;
	/**
	 * Read flag kept as an int, with both a getter and a setter, so a row's read state can change
	 * after it is copied in.
	 */
	private int isRead;
	private int preTime;
	/**
	 * Stored as a long, the same type as firstDay, which holds one of these values.
	 */
	private long startTime;
	private long firstDay; // start time of the first alarm of its month: the sticky header id
	private boolean visible; // edit mode on
	/**
	 * Row selection flag; a plain field that starts as false and is not part of the alarm data.
	 */
	private boolean checked;
	public String getAlarmId() { return alarmId; }
	public void setAlarmId(String alarmId) { this.alarmId = alarmId; }
	public String getAlarmName() { return alarmName; }
	public void setAlarmName(String alarmName) { this.alarmName = alarmName; }
	public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
	public void setAlarmStartTime(String alarmStartTime) { this.alarmStartTime = alarmStartTime; }
	public String getAlarmPicUrl() { return alarmPicUrl; }
	public void setAlarmPicUrl(String alarmPicUrl) { this.alarmPicUrl = alarmPicUrl; }
	public void setChannelNo(int channelNo) { this.channelNo = channelNo; }
	public void setCheckSum(String checkSum) { this.checkSum = checkSum; }
	public void setCustomerInfo(String customerInfo) { this.customerInfo = customerInfo; }
	public void setCustomerType(String customerType) { this.customerType = customerType; }
	public void setDelayTime(int delayTime) { this.delayTime = delayTime; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getDeviceSerial() { return deviceSerial; }
	public void setDeviceSerial(String deviceSerial) { this.deviceSerial = deviceSerial; }
	public void setEncryption(int encryption) { this.encryption = encryption; }
	public int getIsRead() { return isRead; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
	public void setPreTime(int preTime) { this.preTime = preTime; }
	public long getStartTime() { return startTime; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public long getFirstDay() { return firstDay; }
	public void setFirstDay(long firstDay) { this.firstDay = firstDay; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
