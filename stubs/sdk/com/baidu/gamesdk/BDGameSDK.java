/*
 * Stand-in for the platform's sign-in and billing SDK (com.baidu.gamesdk), which is not served here.
 * It starts once the application has handed itself over, signs in one local account, and answers
 * every payment unpaid unless a test's own call to answerPaid says otherwise.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.app.Application;

public class BDGameSDK {

	public static final String LOCAL_UID = "10001";

	private static Application application;
	private static boolean initialised;
	private static String loginUid;
	private static boolean paid;

	/** A new application starts with a new SDK state. */
	public static void initApplication(Application app) {
		application = app;
		initialised = false;
		loginUid = null;
		paid = false;
	}

	/** Answers 0 when the activity's application was handed over by initApplication. */
	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		initialised = application != null && activity.getApplication() == application;
		response.onResponse(initialised ? 0 : -1, initialised ? "init success" : "initApplication not called", null);
	}

	/** Signs in the local account; refused before init. The extra data is the user id. */
	public static void login(Activity activity, IResponse<String> response) {
		if (!initialised) {
			response.onResponse(-1, "sdk not initialised", null);
			return;
		}
		loginUid = LOCAL_UID;
		response.onResponse(0, "login success", loginUid);
	}

	public static boolean isLoggedIn() {
		return loginUid != null;
	}

	public static String getLoginUid() {
		return loginUid;
	}

	public static void logout() {
		loginUid = null;
	}

	/** Answers 0 (paid) only after a test's own answerPaid(true); else -1 (unpaid). The extra data is the order id. */
	public static void pay(Activity activity, String orderId, String productName, String price, String notifyUrl,
			IResponse<String> response) {
		if (paid) {
			response.onResponse(0, "paid", orderId);
		} else {
			response.onResponse(-1, "unpaid", orderId);
		}
	}

	/** For tests only: whether payments answer paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}
}
