/*
 * Writes msg to the Android log at info level under tag.
 */
package com.ixnevio.sdk.utils;

import android.util.Log;

public class BaseHelper {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
