package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.ixnevio.gamecenter.DB.DatabaseManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The server list, the app update and the resource update. */
public class ServerListTest extends GameTestSupport {

	private void serve(String name, String text) throws Exception {
		Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String stored(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void serverListUpdatesResourcesThenSendsServers() throws Exception {
		GameCenterActivity game = startGame();
		game.serverList();
		JSONObject list = new JSONObject(awaitTold("get_server_list_sucess"));
		assertEquals(2, list.getJSONArray("servers").length());
		assertEquals("12", list.getJSONArray("serverUserinfo").getJSONObject(0).getString("level"));
		assertEquals(Basic.fileSDRootPath + "/", list.getString("resroot"));
		// The server logs each request as its method plus the whole URL, so the query string must
		// match exactly, and a count of one means no retry happened.
		assertEquals(1, requests("POST http://game.example/serverlist?ver=1.0.0&pkn=com.ixnevio.gamecenter"));
		assertEquals(1, requests("POST http://game.example/userinfo?userid=10001"));

		assertEquals("1.0.0", stored(new File(Basic.fileSDRootPath), "ver.txt"));
		assertEquals("资源 v2\n", stored(new File(Basic.fileSDRootPath), "data.txt"));
		assertEquals("新增资源\n", stored(new File(Basic.fileSDRootPath), "new.txt"));
		DatabaseManager db = DatabaseManager.getInstance(game);
		// The database keeps, for each fetched file, the hash the server listed for it.
		assertEquals("0666249c6e8e59f868661b2c2c15825b", db.SelectHash("data.txt"));
		// Step reports may still be in flight after the success message, so this waits until steps
		// 15 and 16 have each reached the server once.
		waitFor(() -> countStep("15") == 1 && countStep("16") == 1);
	}

	/** The server lists the built-in file with its own hash: the copy stands and is not fetched. */
	@Test
	public void builtInResourcesAreCopiedAndKeptWhenUnchanged() throws Exception {
		// The size field 16 is the UTF-8 byte count of the built-in text: four Chinese characters
		// at three bytes each, plus " v1\n" at four.
		serve("res/2/list.settings", "1|cfe1670b766e2618a9e6796f3bfbb7e4|data.txt|16\n");
		GameCenterActivity game = startGame();
		game.serverList();
		awaitTold("get_server_list_sucess");
		assertEquals("内置资源 v1\n", stored(new File(Basic.fileSDRootPath), "data.txt"));
		// Because the listed hash and size match the copied file, the copy is kept and its
		// resource path is never requested.
		assertEquals(0, requests("GET http://game.example/res/2/data.txt"));
		game.updateInfoBasic();
		// The record for a kept built-in copy carries v 0.
		assertEquals("[{\"file\":\"data.txt\",\"hash\":\"cfe1670b766e2618a9e6796f3bfbb7e4\",\"v\":0}]",
				awaitTold("data_sucess"));
	}

	/**
	 * Counts requests whose URL holds the step as a whole parameter. The surrounding '&' keep
	 * step=1 from matching step=15, and a step that ends the query is not counted.
	 */
	private long countStep(String step) {
		return server.requests.stream().filter(r -> r.contains("&step=" + step + "&")).count();
	}

	@Test
	public void resourceRecordsReachUnity() throws Exception {
		GameCenterActivity game = startGame();
		DatabaseManager db = DatabaseManager.getInstance(game);
		// File a is inserted twice, and the report at the end holds a single row for it, with the
		// later hash h3.
		for (String[] row : new String[][] { { "a", "h1" }, { "b", "h2" }, { "a", "h3" } }) {
			ContentValues values = new ContentValues();
			values.put("file", row[0]);
			values.put("hash", row[1]);
			values.put("v", 1);
			db.insert(values);
		}
		db.delete("b");
		game.updateInfoBasic();
		assertEquals("[{\"file\":\"a\",\"hash\":\"h3\",\"v\":1}]", awaitTold("data_sucess"));
		// After deleteAll, a lookup of a file that is no longer stored answers null.
		db.deleteAll();
		assertEquals(null, db.SelectHash("a"));
	}

	@Test
	public void newerVersionDownloadsAndInstallsApp() throws Exception {
		// Raising the listed version above the installed 1.0.0 makes the game offer the app
		// update.
		serve("serverlist", stored(data, "serverlist").replace("\"version\":\"1.0.0\"", "\"version\":\"1.0.1\""));
		GameCenterActivity game = startGame();
		// Registers an activity that handles viewing an APK, so the install intent has a target to
		// resolve to.
		ComponentName installer = new ComponentName("android", "Installer");
		IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
		apk.addCategory(Intent.CATEGORY_DEFAULT);
		apk.addDataType("application/vnd.android.package-archive");
		ShadowPackageManager device = shadowOf(game.getPackageManager());
		device.addActivityIfNotPresent(installer);
		device.addIntentFilterForActivity(installer, apk);
		game.serverList();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本:1.0.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		// The APK is handed over through the app's file provider as a content URI, while the saved
		// copy sits under external storage.
		assertEquals("content://com.ixnevio.gamecenter.fileProvider/update/update.apk", install.getDataString());
		assertEquals("update package\n", stored(Environment.getExternalStorageDirectory(), "_pvz/update.apk"));
		// While the app updates, the server list is not reported.
		assertTrue(told("get_server_list_sucess").isEmpty());
	}

	@Test
	public void failedAppDownloadOffersRetryAndBrowser() throws Exception {
		// Without the file the server answers 404, so the download fails.
		new File(data, "app/update.apk").delete();
		GameCenterActivity game = startGame();
		game.mAppUrl = "http://game.example/app/update.apk";
		game.downloadPackage();
		AlertDialog failed = awaitAlert("下载新版本失败！");
		assertEquals("重试", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button opens the URL in a browser, and idling the main looper runs the
		// click's work before the started activity is read.
		failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://game.example/app/update.apk", browser.getDataString());
	}

	@Test
	public void unexpectedServerListFailsAndRetries() throws Exception {
		// A body that is not JSON counts as a failed list.
		serve("serverlist", "<html>busy</html>");
		GameCenterActivity game = startGame();
		game.serverList();
		AlertDialog dialog = awaitAlert("网络连接失败，请重试？");
		assertEquals(1, told("get_server_list_failed").size());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Retry repeats the whole request, so a second failure report and a second POST to the
		// list follow.
		waitFor(() -> told("get_server_list_failed").size() == 2);
		assertEquals(2, requests("POST http://game.example/serverlist"));
	}

	/** 1.10 is newer than 1.9: no update is asked for. */
	@Test
	public void versionPartsCompareAsNumbers() throws Exception {
		// The list now names 1.9 and the installed name is 1.10. Compared part by part as numbers,
		// 10 exceeds 9, whereas a text compare would put 1.10 first and ask for an update.
		serve("serverlist", stored(data, "serverlist").replace(":\"1.0.0\"", ":\"1.9\"").replace("1.0.0|", "1.10|"));
		GameCenterActivity game = startGame();
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "1.10";
		game.serverList();
		awaitTold("get_server_list_sucess");
	}

	@Test
	public void failedOrMalformedSettingsListStopsWithRetry() throws Exception {
		// With no settings list the first alert appears. The retry then meets a line with only
		// three fields and no size, which stops the update with a different alert.
		new File(data, "res/2/list.settings").delete();
		startGame().serverList();
		AlertDialog failed = awaitAlert("网络连接错误，请重试");
		serve("res/2/list.settings", "2|d6fed32852b0dbd3e0ef5c773bd8bf1b|new.txt\n");
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitAlert("资源更新失败，请重试");
		assertTrue(told("get_server_list_sucess").isEmpty());
	}

	@Test
	public void resourceOfWrongSizeStopsUpdate() throws Exception {
		// new.txt holds 13 bytes (four three-byte characters and a newline), so the listed size 99
		// fails the check after the download.
		serve("res/2/list.settings", "2|d6fed32852b0dbd3e0ef5c773bd8bf1b|new.txt|99\n");
		startGame().serverList();
		awaitAlert("资源更新未完成，请重试,如果依然无法更新，请换个网络环境再试!");
		assertTrue(told("get_server_list_sucess").isEmpty());
	}

	@Test
	public void failedResourceDownloadAsksToContinue() throws Exception {
		// The resource is listed but missing on the server, so its download fails and the game
		// asks whether to go on.
		new File(data, "res/2/new.txt").delete();
		startGame().serverList();
		awaitAlert("网络连接错误？确认继续？");
		assertTrue(told("get_server_list_sucess").isEmpty());
	}

	@Test
	public void missingStorageAlerts() throws Exception {
		// With storage removed, the check happens before any resource request.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		startGame().serverList();
		awaitAlert("没有SD卡，请安装sd卡");
		assertEquals(0, requests("GET http://game.example/res/"));
	}
}
