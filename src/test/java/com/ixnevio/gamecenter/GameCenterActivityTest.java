/*
 * Drives GameCenterActivity through the calls Unity makes and checks two outputs. The first is the
 * HTTP requests the server records, counted by prefix with requests. The second is the messages
 * logged for Unity, read by head through told and awaitTold. Most tests begin with startGame,
 * which runs the launcher first so the SDK can sign in. Background work is awaited by idling the
 * main looper in waitFor. Values such as uid 501, the goods lists and the pay callback URL come
 * from the server's data folder.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.gamesdk.BDGameSDK;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Unity's calls on GameCenterActivity. */
public class GameCenterActivityTest extends GameTestSupport {

	@Test
	public void startPostsChannelReportAndKeepsDeviceId() throws Exception {
		GameCenterActivity game = startGame();
		// Exactly one request with this URL prefix is expected from startup.
		waitFor(() -> requests("POST http://stats.example/index.php?r=api/loginSystem&DeviceId=") == 1);
		// The first recorded request ends with platform id 47.
		assertTrue(server.requests.get(0).endsWith("&Platform=47"));
		// The stored device id is 32 lowercase hex characters.
		assertTrue(game.ixnevio_deviceid.matches("[0-9a-f]{32}"));
	}

	@Test
	public void platformAndSignedInUser() throws Exception {
		GameCenterActivity game = startGame();
		// Each call reports under its own head, and awaitTold waits for the first body under each
		// one.
		game.platform();
		game.accountLogin("1");
		game.platformUserId();
		assertEquals("47", awaitTold("get_platform_success"));
		// The platform user id is the uid from the sign-in just before.
		assertEquals(BDGameSDK.LOCAL_UID, awaitTold("get_platform_userid_success"));
	}

	@Test
	public void appInfo() throws Exception {
		GameCenterActivity game = startGame();
		// The telephony device id is set before getAppInfo, which reports it as deviceId.
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		game.accountLogin("1");
		game.getAppInfo();
		// The body is a JSON object that combines app resources, the platform id, the signed-in
		// user and the device id.
		JSONObject info = new JSONObject(awaitTold("get_app_info"));
		assertEquals("游戏中心", info.getString("appName"));
		assertEquals("com.ixnevio.gamecenter", info.getString("appId"));
		assertEquals("1.0.0", info.getString("version"));
		assertEquals("47", info.getString("platform"));
		assertEquals(BDGameSDK.LOCAL_UID, info.getString("platformUser"));
		assertEquals("860000000000001", info.getString("deviceId"));
	}

	@Test
	public void loginServerAuthorisesAndKeepsGoodsLists() throws Exception {
		GameCenterActivity game = startGame();
		// The server's answer for /login fills the auth message and the pay callback URL.
		game.LoginServer("http://game.example/login");
		JSONObject auth = new JSONObject(awaitTold("auth_sucess"));
		// The login URL carries the server path, uid 501, OS, the Android release and the stored
		// device id as youkiaid.
		assertEquals("http://game.example/s1/login?uid=501&OS=Android&version=" + Build.VERSION.RELEASE + "&youkiaid="
				+ game.ixnevio_deviceid, auth.getString("loginurl"));
		assertEquals("http://game.example", auth.getString("game_base_url"));
		assertEquals("7", auth.getString("game_tongji_id"));
		assertEquals("1", auth.getString("pushtoken"));
		// Setting mPaycallbackUrl is a side effect of the login; later purchases pass it to the
		// SDK.
		assertEquals("http://game.example/pay/notify", game.mPaycallbackUrl);

		// Both goods lists are fetched after login, and each is reported as a JSON array.
		game.getShopPropsList();
		game.getShopPropsList_pro();
		assertEquals("60钻石", new JSONArray(awaitTold("pay_goods_list")).getJSONObject(0).getString("name"));
		assertEquals("102", new JSONArray(awaitTold("pay_goods_list_pro")).getJSONObject(1).getString("id"));
	}

	@Test
	public void unexpectedLoginAnswerFailsAuth() throws Exception {
		// The /userinfo answer is not a login answer, so only auth_failed follows.
		startGame().LoginServer("http://game.example/userinfo");
		awaitTold("auth_failed");
		assertTrue(told("auth_sucess").isEmpty());
	}

	@Test
	public void stepReports() throws Exception {
		GameCenterActivity game = startGame();
		// The one-argument and two-argument forms each post one step report.
		game.stepInfo("3");
		game.stepInfo("4", "u");
		String plain = "POST http://step.example?device_id=";
		// Both reports share the step.example prefix, so waiting for a count of 2 covers both.
		waitFor(() -> requests(plain) == 2);
		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith(plain)
				&& r.endsWith("&game_name=%E6%B8%B8%E6%88%8F%E4%B8%AD%E5%BF%83&step=3&platformId=47")));
		// The two-argument form appends isupdate=1.
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("&step=4&platformId=47&isupdate=1")));
	}

	@Test
	public void signInStatusAndChange() throws Exception {
		GameCenterActivity game = startGame();
		// Before any sign-in the status is 0.
		game.checkLoginStatus();
		game.quickLogin("1");
		game.checkLoginStatus();
		// The second quickLogin finds the SDK session and reports success without a new sign-in.
		game.quickLogin("1");
		// loginChange signs out and back in, reported as auth_chage with the same uid.
		game.loginChange();
		// told keeps every body in order, so both status checks and both logins are counted.
		assertEquals(Arrays.asList("0", "1"), told("auth_status"));
		assertEquals(Arrays.asList(BDGameSDK.LOCAL_UID, BDGameSDK.LOCAL_UID), told("login_sucess"));
		assertEquals(BDGameSDK.LOCAL_UID, awaitTold("auth_chage"));
	}

	/** Before the SDK has started, sign-in is refused. */
	@Test
	public void refusedSignIn() throws Exception {
		// Built without BDInitActivity, so the SDK has not been started.
		GameCenterActivity game = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
		game.getUserId("1");
		game.loginChange();
		awaitTold("login_failed");
		awaitTold("auth_logout");
		// Neither failed sign-in leads to a server request for /userinfo.
		assertEquals(0, requests("POST http://game.example/userinfo"));
	}

	@Test
	public void purchase() throws Exception {
		GameCenterActivity game = startGame();
		// The server login fills mGameUserId 501 and the goods list that buyCommodityById
		// searches.
		game.LoginServer("http://game.example/login");
		awaitTold("auth_sucess");
		// Goods 1 exists, but until answerPaid(true) the SDK answers unpaid, so pay_failed carries
		// an order id beginning 501_1_.
		game.buyCommodityById("1");
		assertTrue(told("pay_failed").get(0).startsWith("501_1_"));
		// Unknown goods fail before the SDK is asked, with the goods id as the body.
		game.buyCommodityById("99");
		assertEquals("99", told("pay_failed").get(1));

		// From here on the SDK reports payments as made.
		BDGameSDK.answerPaid(true);
		game.buyCommodityById("2");
		assertTrue(awaitTold("pay_sucess").startsWith("501_2_"));
	}

	@Test
	public void shareSheet() throws Exception {
		GameCenterActivity game = startGame();
		// mAppUrl is set directly; the share text is app_name, a space, then this URL.
		game.mAppUrl = "http://game.example/app/update.apk";
		game.showSocial();
		// showSocial wraps ACTION_SEND in a chooser, so the chooser is what gets started.
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("游戏中心 http://game.example/app/update.apk", send.getStringExtra(Intent.EXTRA_TEXT));
		// share_sucess arrives as soon as the chooser starts.
		awaitTold("share_sucess");
	}
}
