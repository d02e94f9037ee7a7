/*
 * Stand-in for the Unity engine (com.unity3d.player), which hosts this shell and is not served here.
 * It prints each message on one line, so that a run shows what Unity was told.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println("UnitySendMessage " + object + "." + method + " " + message);
	}
}
