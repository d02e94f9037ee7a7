/*
 * Shows a centred, non-cancellable loading dialog with a frame animation and an optional message.
 * createDialog builds it from a style and layout looked up by name and stores the newest instance
 * in a static field, which the other methods then read. When the window gains focus, the animation
 * is started. setMessage must run before setMessageColor, because only setMessage looks up the
 * text view that the colour is applied to.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevio.gamecenter.ResourceUtils;

public class IxnevioCommProgressDialog extends Dialog{
	private static IxnevioCommProgressDialog commProgressDialog = null;
	private Context context = null;

	private int anim = 0;
	private TextView tvMsg = null;

	public IxnevioCommProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public IxnevioCommProgressDialog(Context context, int theme, int anim) {
		super(context, theme);
		this.context = context;
		this.anim = anim;
	}

	public static IxnevioCommProgressDialog createDialog(Context context, int anim) {

		// Each call replaces the static instance, so the other methods act on the most recently
		// created dialog.
		commProgressDialog = new IxnevioCommProgressDialog(context,
				ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog"),
				anim);

		commProgressDialog.setContentView(ResourceUtils.getLayoutId(context,
				"ixnevio_progress_dialog"));
		commProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return commProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (commProgressDialog == null) {
			return;
		}

		ImageView imageView = (ImageView) commProgressDialog
				.findViewById(ResourceUtils.getId(context, "ixnevio_iv_loading"));

		// An anim of 0 keeps the background set by the layout; in either case the cast below needs
		// that background to be an AnimationDrawable.
		if (anim != 0) {
			imageView.setBackgroundResource(anim);
		}

		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();

		animationDrawable.start();
	}

	/**
	 * 设置提示文字
	 */
	public IxnevioCommProgressDialog setMessage(Context context, String strMessage) {
		// The lookup result is stored so that setMessageColor can reuse it; if the view is not
		// found, tvMsg is null and both setters do nothing.
		tvMsg = (TextView) commProgressDialog
				.findViewById(ResourceUtils.getId(context, "ixnevio_tv_loading_msg"));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return commProgressDialog;
	}
	
	public IxnevioCommProgressDialog setMessageColor(int color) {
		
		if (tvMsg != null) {
			tvMsg.setTextColor(color);
		}
		return commProgressDialog;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the dialog from being closed by the user; all other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
