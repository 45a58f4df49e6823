// Stand-in for the camera cloud SDK (com.videogo): progress of a firmware upgrade.
package com.videogo.openapi.bean.resp;

public class EZDeviceUpgradeStatus {
	private final int upgradeStatus;
	private final int upgradeProgress;

	public EZDeviceUpgradeStatus(int upgradeStatus, int upgradeProgress) {
		this.upgradeStatus = upgradeStatus;
		this.upgradeProgress = upgradeProgress;
	}

	// 0 upgrading, 1 restarting, 2 done, 3 or -1 failed / none.
	public int getUpgradeStatus() {
		return upgradeStatus;
	}

	public int getUpgradeProgress() {
		return upgradeProgress;
	}
}
