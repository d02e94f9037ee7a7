/*
 * Fills in Basic's Unity-facing hooks using the platform SDK BDGameSDK. Each sign-in path goes
 * through signIn, which stores the uid in mPlatformUserId and then runs a follow-up, or else
 * reports failure under the head it is given. quickLogin and getUserId reuse an existing SDK
 * session before asking for a login. getUserId then hands over to the server login by posting
 * LOGIN_SERVER_0 to mHandler2. Purchases look goods up in mProductList and build the order id from
 * mGameUserId, so both must hold data first. Every outcome reaches Unity through
 * sendMessageToUnityPlayer.
 */
package com.ixnevio.gamecenter;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.ixnevio.gamecenter.net.Message;

import org.json.JSONObject;

/**
 * 游戏主界面：Unity 脚本按名调用这里的方法，经平台 SDK 登录、支付
 */
public class GameCenterActivity extends Basic {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that Basic's setup is already done.
		ixnevio_deviceid = get_ixnevio_deviceId();
	}

	@Override
	protected void accountLogin(String target) {
		signIn(Message.LOGIN_FAILED, new Runnable() {
			@Override
			public void run() {
				sendMessageToUnityPlayer(Message.LOGIN_SUCCESS, mPlatformUserId);
			}
		});
	}

	@Override
	protected void quickLogin(String target) {
		// An existing SDK session skips the login and reports success at once.
		if (BDGameSDK.isLoggedIn()) {
			mPlatformUserId = BDGameSDK.getLoginUid();
			sendMessageToUnityPlayer(Message.LOGIN_SUCCESS, mPlatformUserId);
		} else {
			accountLogin(target);
		}
	}

	@Override
	protected void getUserId(String target) {
		Runnable loginServer = new Runnable() {
			@Override
			public void run() {
				mHandler2.sendEmptyMessage(LOGIN_SERVER_0);
			}
		};
		if (BDGameSDK.isLoggedIn()) {
			mPlatformUserId = BDGameSDK.getLoginUid();
			// Runs the follow-up directly, since the uid is already known.
			loginServer.run();
		} else {
			signIn(Message.LOGIN_FAILED, loginServer);
		}
	}

	/** 平台 SDK 登录：成功记下用户 ID 后执行 onSignedIn，失败时以 failedHead 通知 Unity */
	private void signIn(final String failedHead, final Runnable onSignedIn) {
		BDGameSDK.login(this, new IResponse<String>() {
			@Override
			public void onResponse(int resultCode, String resultDesc, String uid) {
				// 0 is the success code; the uid is stored before onSignedIn runs because every
				// follow-up reads mPlatformUserId.
				if (resultCode == 0) {
					mPlatformUserId = uid;
					onSignedIn.run();
				} else {
					sendMessageToUnityPlayer(failedHead, resultDesc);
				}
			}
		});
	}

	@Override
	protected void buyCommodityById(String goodsId) {
		JSONObject goods;
		try {
			// A lookup that throws is handled like a missing product.
			goods = getJSONObjectByJSONArray("id", goodsId, mProductList);
		} catch (Exception e) {
			goods = null;
		}
		if (goods == null) {
			// The body is the requested id, so Unity can tell which purchase failed.
			sendMessageToUnityPlayer(Message.PAY_FAILED, goodsId);
			return;
		}
		// Game user 501 buying goods 2 at millisecond 123456 gives 501_2_123456; the time keeps
		// repeated buys apart unless they share a millisecond.
		String orderId = mGameUserId + "_" + goodsId + "_" + System.currentTimeMillis();
		BDGameSDK.pay(this, orderId, goods.optString("name"), goods.optString("price"), mPaycallbackUrl,
				new IResponse<String>() {
					@Override
					public void onResponse(int resultCode, String resultDesc, String order) {
						// Both success and failure send the order string that the SDK hands back.
						sendMessageToUnityPlayer(resultCode == 0 ? Message.PAY_SUCCESS : Message.PAY_FAILED, order);
					}
				});
	}

	@Override
	protected void loginChange() {
		// Logging out first makes signIn start from a signed-out state; a failure is reported as
		// AUTH_LOGOUT.
		BDGameSDK.logout();
		signIn(Message.AUTH_LOGOUT, new Runnable() {
			@Override
			public void run() {
				sendMessageToUnityPlayer(Message.AUTH_CHANGE, mPlatformUserId);
			}
		});
	}

	@Override
	protected void showSocial() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(ResourceUtils.getStringId(this, "app_name")) + " " + mAppUrl);
		startActivity(Intent.createChooser(share, null));
		// Sent as soon as the chooser opens, not when the user finishes sharing.
		sendMessageToUnityPlayer(Message.SHARE_SUCCESS, "");
	}

	@Override
	protected void checkLoginStatus() {
		sendMessageToUnityPlayer(Message.AUTH_STATUS, BDGameSDK.isLoggedIn() ? "1" : "0");
	}
}
