/*
 * Stand-in for the platform's sign-in and billing SDK (com.baidu.gamesdk), which is not served here:
 * the settings that BDInitActivity hands to BDGameSDK.init.
 */
package com.baidu.gamesdk;

public class BDGameSDKSetting {

	public enum Domain {
		RELEASE
	}

	public enum Orientation {
		PORTRAIT
	}

	private int appId;
	private String appKey;
	private Domain domain;
	private Orientation orientation;

	public void setAppID(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
}
