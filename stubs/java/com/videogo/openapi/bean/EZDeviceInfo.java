// Stand-in for the camera cloud SDK (com.videogo): a device of the account (Parcelable: it travels in an Intent).
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EZDeviceInfo implements Parcelable {
	private final String deviceId;
	private final String deviceName;
	private final String deviceSerial;
	private final String picUrl;

	public EZDeviceInfo(String deviceId, String deviceName, String deviceSerial, String picUrl) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceSerial = deviceSerial;
		this.picUrl = picUrl;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public String getPicUrl() {
		return picUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(deviceId);
		out.writeString(deviceName);
		out.writeString(deviceSerial);
		out.writeString(picUrl);
	}

	public static final Parcelable.Creator<EZDeviceInfo> CREATOR = new Parcelable.Creator<EZDeviceInfo>() {
		@Override
		public EZDeviceInfo createFromParcel(Parcel in) {
			return new EZDeviceInfo(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public EZDeviceInfo[] newArray(int size) {
			return new EZDeviceInfo[size];
		}
	};
}
