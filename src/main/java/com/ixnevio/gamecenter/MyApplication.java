/*
 * Hands the Application object to the game SDK when the process starts.
 */
package com.ixnevio.gamecenter;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		BDGameSDK.initApplication(this);
	}

}
