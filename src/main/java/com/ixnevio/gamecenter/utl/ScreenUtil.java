/*
 * Reads the display size in pixels from the resources' DisplayMetrics and returns it as {width,
 * height}.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	/** 屏幕宽高（像素） */
	public static int[] getScreentSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
