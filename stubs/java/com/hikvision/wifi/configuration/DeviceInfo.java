// Stand-in for the device Wi-Fi pairing SDK (com.hikvision.wifi): a device found while pairing.
package com.hikvision.wifi.configuration;

public class DeviceInfo {
	private final String serialNo;
	private final String state;

	public DeviceInfo(String serialNo, String state) {
		this.serialNo = serialNo;
		this.state = state;
	}

	public String getSerialNo() {
		return serialNo;
	}

	// "PLAT": joined the Wi-Fi and registered on the cloud.
	public String getState() {
		return state;
	}
}
