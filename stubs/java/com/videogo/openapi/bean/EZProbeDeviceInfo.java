// Stand-in for the camera cloud SDK (com.videogo): what a probe tells about a device not yet added.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {
	private final String displayName;
	private final String releaseVersion;
	private final String defaultPicPath;

	public EZProbeDeviceInfo(String displayName, String releaseVersion, String defaultPicPath) {
		this.displayName = displayName;
		this.releaseVersion = releaseVersion;
		this.defaultPicPath = defaultPicPath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getReleaseVersion() {
		return releaseVersion;
	}

	public String getDefaultPicPath() {
		return defaultPicPath;
	}
}
