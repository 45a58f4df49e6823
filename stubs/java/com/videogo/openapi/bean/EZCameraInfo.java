// Stand-in for the camera cloud SDK (com.videogo): a camera (channel) of a device (Parcelable: it travels in an Intent).
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZCameraInfo implements Parcelable {
	private final String cameraId;
	private final String cameraName;
	private final int channelNo;
	private final String deviceSerial;
	private final int defence;
	private final int onlineStatus;

	public EZCameraInfo(String cameraId, String cameraName, int channelNo, String deviceSerial, int defence, int onlineStatus) {
		this.cameraId = cameraId;
		this.cameraName = cameraName;
		this.channelNo = channelNo;
		this.deviceSerial = deviceSerial;
		this.defence = defence;
		this.onlineStatus = onlineStatus;
	}

	public String getCameraId() {
		return cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public int getChannelNo() {
		return channelNo;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	// 1 armed, 0 disarmed.
	public int getDefence() {
		return defence;
	}

	// 1 online, 0 offline.
	public int getOnlineStatus() {
		return onlineStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(cameraId);
		out.writeString(cameraName);
		out.writeInt(channelNo);
		out.writeString(deviceSerial);
		out.writeInt(defence);
		out.writeInt(onlineStatus);
	}

	public static final Parcelable.Creator<EZCameraInfo> CREATOR = new Parcelable.Creator<EZCameraInfo>() {
		@Override
		public EZCameraInfo createFromParcel(Parcel in) {
			return new EZCameraInfo(in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt(), in.readInt());
		}

		@Override
		public EZCameraInfo[] newArray(int size) {
			return new EZCameraInfo[size];
		}
	};
}
