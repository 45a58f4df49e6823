// Stand-in for the camera cloud SDK (com.videogo): a device's firmware, current and newest.
package com.videogo.openapi.bean;

public class EZDeviceVersion {
	private final String currentVersion;
	private final String newestVersion;
	private final String model;
	private final String upgradeDesc;
	private final String downloadUrl;
	private final String md5;
	private final int fullPackSize;
	private final int incrPackSize;

	public EZDeviceVersion(String currentVersion, String newestVersion, String model, String upgradeDesc,
			String downloadUrl, String md5, int fullPackSize, int incrPackSize) {
		this.currentVersion = currentVersion;
		this.newestVersion = newestVersion;
		this.model = model;
		this.upgradeDesc = upgradeDesc;
		this.downloadUrl = downloadUrl;
		this.md5 = md5;
		this.fullPackSize = fullPackSize;
		this.incrPackSize = incrPackSize;
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public String getNewestVersion() {
		return newestVersion;
	}

	public String getModel() {
		return model;
	}

	public String getUpgradeDesc() {
		return upgradeDesc;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public int getFullPackSize() {
		return fullPackSize;
	}

	public int getIncrPackSize() {
		return incrPackSize;
	}

	// 1 when the newest firmware differs from the current one.
	public int getIsNeedUpgrade() {
		return newestVersion.equals(currentVersion) ? 0 : 1;
	}
}
