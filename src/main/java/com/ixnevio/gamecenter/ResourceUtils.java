/*
 * Looks up resource ids by name at run time. Each getter fixes the resource type and delegates to
 * getIdentifier, which searches this app's package.
 */
package com.ixnevio.gamecenter;

import android.content.Context;

public class ResourceUtils {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Resources.getIdentifier returns 0 when nothing matches, so a misspelt name only shows up
		// once the 0 id is used.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
