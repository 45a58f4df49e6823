// Stand-in for the camera cloud SDK (com.videogo): one storage card of a device.
package com.videogo.openapi.bean;

public class EZStorageStatus {
	private final int index;
	private final int status;
	private final int formatRate;

	public EZStorageStatus(int index, int status, int formatRate) {
		this.index = index;
		this.status = status;
		this.formatRate = formatRate;
	}

	public int getIndex() {
		return index;
	}

	// 0 normal, 1 media error, 2 not formatted, 3 formatting.
	public int getStatus() {
		return status;
	}

	// Percent done while formatting.
	public int getFormatRate() {
		return formatRate;
	}
}
