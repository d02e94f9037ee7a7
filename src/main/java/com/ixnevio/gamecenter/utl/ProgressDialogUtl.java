/*
 * Keeps a single shared system ProgressDialog in static fields. showProgress creates and shows it
 * only if none exists, so calls made while one is showing are ignored along with their arguments.
 * The counted overload shows the message followed by "current/total", and setMessage(int) updates
 * the current count. dismiss closes the dialog and resets the count, total and base message, so
 * the next showProgress starts afresh.
 */
package com.ixnevio.gamecenter.utl;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class ProgressDialogUtl {
	private static ProgressDialog dialog = null;
	private static int messageNum = 0;
	private static int totalNum = 0;
	private static String message = "";

	public static void showProgress(Context context, String msg, int totalN,boolean indeterminate) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			totalNum = totalN;
			message = msg;
			// Example: msg "Loading ", messageNum 0 and totalN 10 give "Loading 0/10".
			dialog.setMessage(msg + messageNum +"/"+ totalNum);
			dialog.setIndeterminate(indeterminate);
			dialog.setCancelable(false);

			Window mWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int height = wm.getDefaultDisplay().getHeight();
			lp.x = 0; // 新位置X坐标
			// Sets the window's y offset to half the display height, for example 960 on a
			// 1920-pixel display, and applies it before the dialog is shown.
			lp.y = height / 2; // 新位置Y坐标
			dialog.onWindowAttributesChanged(lp);
			dialog.show();
		}
	}
	
	public static void showProgress(Context context, String msg, boolean indeterminate) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			message = msg;
			dialog.setMessage(msg);
			dialog.setIndeterminate(indeterminate);
			dialog.setCancelable(false);

			Window mWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int height = wm.getDefaultDisplay().getHeight();
			lp.x = 0; // 新位置X坐标
			lp.y = height / 2; // 新位置Y坐标
			dialog.onWindowAttributesChanged(lp);
			dialog.show();
		}
	}

	public static void setMessage(int num) {
		messageNum = num;
		if (dialog != null) {
			// The text is rebuilt from the stored base message, so with base "Loading " and total
			// 10, passing 3 gives "Loading 3/10"; the count is stored even when no dialog is
			// showing.
			dialog.setMessage(message + messageNum + "/"+totalNum);
		}
	}
	
	public static void setMessage(String per) {
		if (dialog != null) {
			// The string replaces the count part entirely, for example base "Saving " plus "40%"
			// gives "Saving 40%".
			dialog.setMessage(message + per);
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		messageNum = 0;
		totalNum = 0;
		message = "";
	}
	
}
