// Stand-in for the camera cloud SDK (com.videogo): one alarm (motion detected) raised by a device.
package com.videogo.openapi;

public class EZAlarmInfo {
	private final String alarmId;
	private final String deviceSerial;
	private final String deviceName;
	private final String alarmName;
	private final String alarmPicUrl;
	private final String alarmStartTime;
	private final long startMillis;
	private int isRead;

	EZAlarmInfo(String alarmId, String deviceSerial, String deviceName, String alarmPicUrl, String alarmStartTime, long startMillis) {
		this.alarmId = alarmId;
		this.deviceSerial = deviceSerial;
		this.deviceName = deviceName;
		this.alarmName = deviceName;
		this.alarmPicUrl = alarmPicUrl;
		this.alarmStartTime = alarmStartTime;
		this.startMillis = startMillis;
	}

	long startMillis() {
		return startMillis;
	}

	void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public String getAlarmPicUrl() {
		return alarmPicUrl;
	}

	// "yyyy-MM-dd HH:mm:ss", China time.
	public String getAlarmStartTime() {
		return alarmStartTime;
	}

	// 0 unread, 1 read.
	public int getIsRead() {
		return isRead;
	}

	// 10000: motion detection.
	public int getAlarmType() {
		return 10000;
	}

	/**
	 * Always 1 in this stub; the SDK gives the channel the alarm came from.
	 */
	public int getChannelNo() {
		return 1;
	}

	// Pictures of the stand-in are not encrypted: 0.
	public int getAlarmEncryption() {
		return 0;
	}

	public String getCheckSum() {
		return "";
	}

	public String getCustomerInfo() {
		return "";
	}

	public String getCustomerType() {
		return "";
	}

	// Seconds recorded before and after the alarm: none.
	public int getPreTime() {
		return 0;
	}

	public int getDelayTime() {
		return 0;
	}
}
