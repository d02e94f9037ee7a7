/*
 * Shows a download dialog with a message, a progress bar, a percentage text and an optional cancel
 * button. createDialog inflates the layout and stores the views, the dialog and a Handler in
 * static fields, so each instance method acts on the most recently created dialog. createDialog
 * must run first, because setProgress posts a message that the Handler turns into bar and
 * percentage updates. The percentage is computed against maxNum, which defaults to 100 and is
 * changed by setProgressMax.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnevio.gamecenter.ResourceUtils;

public class IxnevioCustomProgressDialog extends Dialog {
	public static Context context = null;
	private static IxnevioCustomProgressDialog customProgressDialog = null;

	private static TextView tvMsg = null;
	private static ProgressBar mProgress = null;
	private static TextView mProgressPercent = null;
	private static Button cancelBt = null;

	static int maxNum = 100;
	static int i = 0;


	public IxnevioCustomProgressDialog(Context context) {
		super(context);
		super.setTitle("标题");
	}

	public IxnevioCustomProgressDialog(Context context, int theme) {
		super(context, theme);
		super.setTitle("标题");
	}

	public static IxnevioCustomProgressDialog createDialog(Context mcontext) {
		context = mcontext;
		customProgressDialog = new IxnevioCustomProgressDialog(context,
				ResourceUtils.getStyleId(context,
						"Ixnevio_CommProgressDialog"));

		customProgressDialog.setContentView(ResourceUtils.getLayoutId(context,
				"ixnevio_custom_progress_dialog"));
		customProgressDialog.setTitle("标题");

		tvMsg = (TextView) customProgressDialog.findViewById(ResourceUtils
				.getId(context, "ixnevio_id_tv_loadingmsg"));
		mProgress = (ProgressBar) customProgressDialog
				.findViewById(ResourceUtils.getId(context, "ixnevio_progress"));
		mProgressPercent = (TextView) customProgressDialog
				.findViewById(ResourceUtils.getId(context,
						"ixnevio_progress_percent"));
		cancelBt = (Button) customProgressDialog
				.findViewById(ResourceUtils.getId(context,
						"ixnevio_progress_closeBt"));
		// Handle Msg
		handler = new Handler() {
			public void handleMessage(Message msg) {// 消息结构
				super.handleMessage(msg);
				// Only code 100, the code setProgress sends, is handled; any other message is
				// ignored.
				if (msg.what == 100) {
					int dProgress = (Integer) msg.obj;
					mProgress.setProgress(dProgress);

					if (dProgress != 0) {
						// Worked example: with maxNum 200 and progress 50, the value is 50 * 1.0 /
						// 200 * 100 = 25, so the text reads "25%"; the int cast truncates, so 1 of
						// 3 shows 33.
						mProgressPercent.setText("下载中... "
								+ (int) (dProgress * 1.0 / maxNum * 100) + "%");
					} else {
						mProgressPercent.setText("下载中... 0%");
					}
					Log.d("msg", "" + dProgress);
				}
				return;
			}
		};
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	// 不修改标题，只返回当前对话框
	public IxnevioCustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	public IxnevioCustomProgressDialog setMessage(String strMessage) {
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return customProgressDialog;
	}

	static Handler handler;

	/**
	 * The value is boxed as an Integer in msg.obj and unboxed by the handler; handler is null
	 * until createDialog has run.
	 */
	public void setProgress(int dProgress) {
		Message msg = new Message();
		msg.what = 100;
		msg.obj = dProgress;
		handler.sendMessage(msg);
	}

	/**
	 * Sets both the bar's maximum and the divisor used for the percentage, so the two stay
	 * consistent.
	 */
	public void setProgressMax(int max) {
		maxNum = max;
		mProgress.setMax(max);
	}

	public void setCacelButton(String name, View.OnClickListener listener) {
		if (cancelBt != null) {
			cancelBt.setText(name);
			// The button is only shown once a label and a listener are supplied; if the view is
			// missing, the call does nothing.
			cancelBt.setVisibility(View.VISIBLE);
			cancelBt.setOnClickListener(listener);
		}
	}
}
