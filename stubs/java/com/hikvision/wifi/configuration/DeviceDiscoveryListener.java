// Stand-in for the device Wi-Fi pairing SDK (com.hikvision.wifi): what pairing reports.
package com.hikvision.wifi.configuration;

public interface DeviceDiscoveryListener {
	void onDeviceFound(DeviceInfo deviceInfo);

	void onDeviceLost(DeviceInfo deviceInfo);

	void onError(String errorMsg, int errorCode);
}
