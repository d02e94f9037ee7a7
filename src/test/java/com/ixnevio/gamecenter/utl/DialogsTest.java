/*
 * Shows each dialog helper of utl on a bare Robolectric activity and checks the shown views by id:
 * texts, colors set after showing, the loading animation, button wiring and dismissal.
 * DialogManager and ProgressDialogUtl are driven through static calls that act on the dialog they
 * last showed, so each test dismisses one before showing the next.
 */
package com.ixnevio.gamecenter.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixnevio.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs of utl. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * A created, started and resumed activity that hosts every dialog.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static TextView text(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	@Test
	public void animatedProgress() {
		DialogManager.showProgress(activity, "加载服务器列表", true, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("加载服务器列表", text(dialog, R.id.ixnevio_tv_loading_msg).getText().toString());
		// The color change reaches the dialog that is already showing.
		DialogManager.setProgressMessageColor(Color.RED);
		assertEquals(Color.RED, text(dialog, R.id.ixnevio_tv_loading_msg).getCurrentTextColor());
		// The animation is checked after a faked focus gain, the point at which it is expected to
		// be running.
		dialog.onWindowFocusChanged(true);
		AnimationDrawable frames = (AnimationDrawable) dialog.findViewById(R.id.ixnevio_iv_loading).getBackground();
		assertEquals(3, frames.getNumberOfFrames());
		assertTrue(frames.isRunning());
		DialogManager.dismiss();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void twoAndOneButtonDialogs() {
		List<String> clicks = new ArrayList<>();
		// The first listener belongs to the yes button and the second to the cancel button, so
		// clicking cancel then yes records them in that order.
		DialogManager.showDialog(activity, "提示", "确认退出？", "是", v -> clicks.add("是"), "否", v -> clicks.add("否"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认退出？", text(dialog, R.id.ixnevio_dialog_message_textview).getText().toString());
		DialogManager.setDialogTitleTextColor(Color.BLUE);
		DialogManager.setDialogMessageTextColor(Color.GREEN);
		// One button color covers the dialog's buttons; the cancel button is the one checked.
		DialogManager.setDialogButtonTextColor(Color.RED);
		assertEquals(Color.BLUE, text(dialog, R.id.ixnevio_dialog_title_textview).getCurrentTextColor());
		assertEquals(Color.GREEN, text(dialog, R.id.ixnevio_dialog_message_textview).getCurrentTextColor());
		assertEquals(Color.RED, text(dialog, R.id.ixnevio_dialog_cancel_button).getCurrentTextColor());
		dialog.findViewById(R.id.ixnevio_dialog_cancel_button).performClick();
		dialog.findViewById(R.id.ixnevio_dialog_yes_button).performClick();
		assertEquals(List.of("否", "是"), clicks);
		DialogManager.dialogDismiss();
		assertFalse(dialog.isShowing());

		// The one-button form uses the yes button id, so its text and listener land there, and its
		// click is the third record.
		DialogManager.showDialog_yesButton(activity, "提示", "请同意后继续", "确定", v -> clicks.add("确定"));
		Dialog yes = ShadowDialog.getLatestDialog();
		assertEquals("确定", text(yes, R.id.ixnevio_dialog_yes_button).getText().toString());
		yes.findViewById(R.id.ixnevio_dialog_yes_button).performClick();
		assertEquals("确定", clicks.get(2));
		DialogManager.dialogDismiss();
	}

	@Test
	public void commProgressDialog() {
		IxnevioCommProgressDialog dialog = IxnevioCommProgressDialog.createDialog(activity, 0);
		dialog.setMessage(activity, "请稍候");
		dialog.show();
		assertEquals("请稍候", text(dialog, R.id.ixnevio_tv_loading_msg).getText().toString());
		dialog.onWindowFocusChanged(true);
		assertTrue(((AnimationDrawable) dialog.findViewById(R.id.ixnevio_iv_loading).getBackground()).isRunning());
	}

	@Test
	public void customProgressDialog() {
		IxnevioCustomProgressDialog dialog = IxnevioCustomProgressDialog.createDialog(activity);
		dialog.setMessage("下载资源");
		dialog.setProgressMax(200);
		dialog.setProgress(30);
		// Runs work queued on the main looper before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载资源", text(dialog, R.id.ixnevio_id_tv_loadingmsg).getText().toString());
		// 30 of a maximum of 200 is 15%, shown after the download prefix.
		assertEquals("下载中... 15%", text(dialog, R.id.ixnevio_progress_percent).getText().toString());
		View close = dialog.findViewById(R.id.ixnevio_progress_closeBt);
		// The close button stays hidden until setCacelButton gives it a label and a listener.
		assertEquals(View.GONE, close.getVisibility());
		dialog.setCacelButton("关闭", v -> dialog.dismiss());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals("关闭", ((TextView) close).getText().toString());
	}

	@Test
	public void countAndPercentProgress() {
		// With a total, the message is the prefix plus current/total, starting at 0/5;
		// setMessage(int) replaces only the count.
		ProgressDialogUtl.showProgress(activity, "复制资源 ", 5, true);
		ProgressDialog count = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("复制资源 0/5", shadowOf(count).getMessage().toString());
		ProgressDialogUtl.setMessage(3);
		assertEquals("复制资源 3/5", shadowOf(count).getMessage().toString());
		ProgressDialogUtl.dismiss();
		assertFalse(count.isShowing());

		// Without a total, setMessage(String) appends the given text to the prefix.
		ProgressDialogUtl.showProgress(activity, "更新中....", true);
		ProgressDialog percent = (ProgressDialog) ShadowDialog.getLatestDialog();
		ProgressDialogUtl.setMessage("40%");
		assertEquals("更新中....40%", shadowOf(percent).getMessage().toString());
		ProgressDialogUtl.dismiss();
	}
}
