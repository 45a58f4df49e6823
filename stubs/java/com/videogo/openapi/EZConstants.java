// Stand-in for the camera cloud SDK (com.videogo): its constants.
package com.videogo.openapi;

public class EZConstants {
	public enum EZAlarmStatus {
		EZAlarmStatusUnRead, EZAlarmStatusRead
	}
}
