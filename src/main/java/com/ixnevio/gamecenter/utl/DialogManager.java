/*
 * Static helpers for one progress dialog and one alert dialog per process, each held in a static
 * field and reused until dismissed. showProgress builds the progress dialog only when none exists,
 * so a second call while one is showing changes nothing; dismiss clears it. showDialog and
 * showDialog_yesButton share tDialog, setting new content into it on each call. They store the
 * title, message and button views in static fields so the text-color setters can restyle the last
 * alert shown. dialogDismiss releases tDialog; until then the dialog built for the first caller's
 * Context is reused.
 */
package com.ixnevio.gamecenter.utl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixnevio.gamecenter.ResourceUtils;

public class DialogManager {
	/**
	 * Non-null exactly while a dialog from showProgress is live. The cancel listener and dismiss
	 * reset it.
	 */
	private static IxnevioCommProgressDialog dialog = null;
	private static AlertDialog tDialog =null;
	
	/**
	 * Views of the most recently built alert layout, read by the text-color setters.
	 */
	private static TextView title = null;
	private static TextView message = null;
	private static Button yesButton = null;
	private static Button cancelButton = null;
	
	public static void showProgress(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		
		if (dialog == null) {
			dialog = IxnevioCommProgressDialog.createDialog(context,
					ResourceUtils.getAnimId(context,
							"ixnevio_progressdialog_anim"));
			// Concatenating with "" turns a null message into the text null instead of throwing.
			dialog.setMessage(context, "" + message);
			dialog.setCancelable(cancelable);
			if (cancelable) {
				// A back-press cancel goes through dismiss, so the static field is cleared and a
				// later showProgress can build a new dialog.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						dismiss();
					}
				});
			}
			dialog.show();
		}
	}

	/**
	 * Needs a live progress dialog, because dialog is null before showProgress and after dismiss.
	 */
	public static void setProgressMessageColor(int color) {
		dialog.setMessageColor(color);
	}

	public static void dismiss() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@SuppressLint("NewApi")
	public static void showDialog(Context context, String strTitle,
			String strText,String yesbutton, View.OnClickListener positive,
			String cancelbutton,View.OnClickListener negative) {
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        //加载布局文件
			View layout = inflater.inflate(ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout"), null);
	       //用于设置文本框标题
			
			title =  (TextView) layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
			message =  (TextView) layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
			yesButton = (Button) layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
			cancelButton = (Button) layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_cancel_button"));
			
			yesButton.setOnClickListener(positive);
			yesButton.setText(yesbutton);
			cancelButton.setOnClickListener(negative);
			cancelButton.setText(cancelbutton);
			title.setText(strTitle);
			message.setMovementMethod(ScrollingMovementMethod.getInstance());
			message.setText(strText);
		 
		// An existing tDialog is reused, so its style and non-cancelable flags come from the call
		// that created it.
		if (tDialog == null) {
			tDialog = new AlertDialog.Builder(context,
					ResourceUtils.getStyleId(context,"Ixnevio_CommProgressDialog")).create();
			tDialog.setCancelable(false);
			tDialog.setCanceledOnTouchOutside(false);
		}
			
		// The custom layout is set after show() so it replaces the AlertDialog's default content.
		tDialog.show();
		tDialog.setContentView(layout);
		Window dialogWindow = tDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		int size[] = ScreenUtil.getScreentSize(context);
		// Half of each value from ScreenUtil.getScreentSize, with only the width clamped to at
		// least 250. For example, {480, 800} gives 250 x 400, with the clamp raising 240 to 250.
		p.width = (int) (size[0]*0.5);
		p.height = (int) (size[1]*0.5);
		System.out.println("p.width:"+p.width); 
		if(p.width<250){
			p.width=250;
		}
		dialogWindow.getCurrentFocus();
		dialogWindow.setAttributes(p);
	}
	
	@SuppressLint("NewApi")
	public static void showDialog_yesButton(Context context, String strTitle,
			String strText,String yesbutton, View.OnClickListener positive) {
		if (tDialog == null) {
			tDialog = new AlertDialog.Builder(context,
					ResourceUtils.getStyleId(context,"Ixnevio_CommProgressDialog")).create();
			tDialog.setCancelable(false);
			tDialog.setCanceledOnTouchOutside(false);
		}
	
		tDialog.show();
		// The one-button layout is set first, and the views are then looked up in the window, so
		// they belong to this call's content.
		tDialog.getWindow().setContentView(
			ResourceUtils.getLayoutId(context,"ixnevio_alerdialog_layout_yesbutton"));
		title =  (TextView) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
		title.setText(strTitle);
		message =  (TextView) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
		message.setMovementMethod(ScrollingMovementMethod.getInstance());
		message.setText(strText);
		yesButton = (Button) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
		yesButton.setOnClickListener(positive);
		yesButton.setText(yesbutton);
	
	}
	/**
	 * Nulling the field makes the next show call build a new dialog with its own Context.
	 */
	public static void dialogDismiss(){
		if (tDialog != null) {
			tDialog.dismiss();
			tDialog = null;
		}
	}
	/**
	 * Each setter changes only the last alert's views and returns tDialog, which is null after
	 * dialogDismiss.
	 */
	public static AlertDialog setDialogTitleTextColor(int color){
		if (title !=null) {
			title.setTextColor(color);
		}
		return tDialog;
	}
	public static AlertDialog setDialogMessageTextColor(int color){
		if (message != null) {
			message.setTextColor(color);
		}
		
		return tDialog;
	}
	
	public static AlertDialog setDialogButtonTextColor(int color){
		if (yesButton != null) {
			yesButton.setTextColor(color);
		}
		if (cancelButton != null) {
			cancelButton.setTextColor(color);
		}
		
		return tDialog;
	}
}
