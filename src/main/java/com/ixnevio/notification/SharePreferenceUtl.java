/*
 * Keeps boolean flags in the app-private shared preferences file NAME.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtl {

	private static final String NAME = "ixnevio_notification";

	public static boolean showFirstDialog(Context context, String key) {
		// A key that was never stored reads as false.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putValue(Context context, String key, boolean value) {
		// apply updates memory at once and writes to disk in the background.
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
