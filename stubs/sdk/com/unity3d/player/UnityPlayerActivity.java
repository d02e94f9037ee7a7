/*
 * Stand-in for the Unity engine (com.unity3d.player), which hosts this shell and is not served here.
 * The activity that Unity's scripts run in; it makes itself UnityPlayer.currentActivity, as the engine does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
