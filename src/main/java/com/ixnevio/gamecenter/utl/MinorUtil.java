/*
 * Client side of the minor-protection checks: real-name registration, payment reporting and
 * deciding whether a payment may go ahead. Each network call appends a path under /Sfz/ to url and
 * builds a parameter string in alphabetical key order with a fixed suffix. It signs that string
 * with IXNEVIO_MD5.sign, posts the query through HttpConnect and reports through
 * MinorUtilCallBack. fangchenmi_flag steers all three methods: 4 or more means registration is
 * complete and nothing is sent. Values 0 to 3 select refusals or spending caps in getPayInfo.
 */
package com.ixnevio.gamecenter.utl;

import android.text.TextUtils;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未成年人防沉迷相关的工具方法
 */
public class MinorUtil {

	/**
	 * success mirrors status "1" in the server reply. msg is a user-facing message, and data is
	 * the reply's data field, which is empty on local refusals and parse failures.
	 */
	public interface MinorUtilCallBack {
		void minorutilCallback(boolean success, String msg, String data);
	}

	public static void realNameRegister(String url, String gid, String pid, String openid, String crc, String card, String name,
			String fangchenmi_flag, final MinorUtilCallBack minorUtilCallBack) {

		url = url + "/Sfz/" + "pushCardId";
		System.out.println("sendCardId:" + url + " " + gid + " " + pid + " " + openid + " " + crc + " " + fangchenmi_flag);
		long time = System.currentTimeMillis();

		// An already registered user is answered at once with data {"flag":"4"}, and no request is
		// sent. A non-numeric flag makes Integer.valueOf throw NumberFormatException before any
		// request.
		if (Integer.valueOf(fangchenmi_flag) >= 4) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flag", "4");
                minorUtilCallBack.minorutilCallback(true, "已完成实名认证", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

			return;
		}

		HttpConnect connecttool = new HttpConnect();
		// name goes into the signed string as is, while the query below URL-encodes it.
		String pre_sign = "card_id=" + card + "&crc=" + crc + "&gid=" + gid + "&name=" + name + "&open_id=" + openid + "&pid=" + pid
				+ "&time=" + time + "YOUR_SIGN_KEY";

		final String url2 = url + "?crc=" + crc + "&card_id=" + card + "&name=" + URLEncoder.encode(name) + "&gid=" + gid + "&pid=" + pid
				+ "&open_id=" + openid + "&time=" + time + "&sign=" + IXNEVIO_MD5.sign(pre_sign);
		System.out.println("realNameRegister:" + url);
		connecttool.post(url2, new CallBack() {
			@Override
			public void callBack(String result) {
				try {
					// A reply that is not JSON, or lacks status, msg or data, throws JSONException
					// and is reported as a network failure with empty data.
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					String data = jsonObject.getString("data");
                    if (!TextUtils.equals(status, "1")) {
                        minorUtilCallBack.minorutilCallback(false, msg, data);
                    } else {
                        minorUtilCallBack.minorutilCallback(true, msg, data);
                    }
				} catch (JSONException e) {

                    minorUtilCallBack.minorutilCallback(false, "网络连接失败，请重试", "");
                }

            }

        });

    }


	public static void sendPayInfo(String url, String gid, String crc, String money, final String fangchenmi_flag,
			final MinorUtilCallBack minorUtilCallBack) {
		url = url + "/Sfz/" + "setPayInfo";

		System.out.println("sendPayInfo:" + url + " " + gid + " " + crc + " " + money + " " + fangchenmi_flag);
		long time = System.currentTimeMillis();
		// For a registered user this returns without calling the callback, so callers must not
		// wait for one.
		if (Integer.valueOf(fangchenmi_flag) >= 4) {
			return;

		}

		HttpConnect connecttool = new HttpConnect();
		String pre_sign = "crc=" + crc + "&gid=" + gid + "&money=" + money + "&time=" + time + "YOUR_SIGN_KEY";

		final String url2 = url + "?crc=" + crc + "&money=" + money + "&gid=" + gid + "&time=" + time + "&sign=" + IXNEVIO_MD5.sign(pre_sign);
		System.out.println("sendPayInfo:" + url2);
		connecttool.post(url2, new CallBack() {
			@Override
			public void callBack(String result) {
				System.out.println("sendPayInfo callBack:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String msg = jsonObject.getString("msg");
					String data = jsonObject.getString("data");
					if (!TextUtils.equals(status, "1")) {
						minorUtilCallBack.minorutilCallback(false, msg, data);
					} else {
						minorUtilCallBack.minorutilCallback(true, msg, data);
					}
				} catch (JSONException e) {

					minorUtilCallBack.minorutilCallback(false, "网络连接失败，请重试", "");
				}

			}

		});
	}

	public static void getPayInfo(String url, String gid, String crc, final String fangchenmi_flag, final String amount,
			final MinorUtilCallBack minorUtilCallBack) {
		// Local pre-check by flag: 0 and 1 always refuse, 2 refuses amounts above 50, 3 refuses
		// above 100, and 4 or more succeeds with no request. For example, flag 2 with amount 60 is
		// refused here, while amount 30 goes on to the server query.
		if (fangchenmi_flag.equals("0")) {
			// 未实名认证，不能充值
			minorUtilCallBack.minorutilCallback(false, "未实名认证，不能充值", "");

			return;
		} else if (fangchenmi_flag.equals("1")) {
			minorUtilCallBack.minorutilCallback(false, "年龄太小，不能充值", "");
			return;
		} else if (fangchenmi_flag.equals("2")) {
			if (Integer.valueOf(amount) > 50) {
				minorUtilCallBack.minorutilCallback(false, "年龄过小，不能充值该档位", "");
				return;
			}
		} else if (fangchenmi_flag.equals("3")) {
			if (Integer.valueOf(amount) > 100) {
				minorUtilCallBack.minorutilCallback(false, "年龄小，不能充值该档位", "");
				return;
			}
		} else if (Integer.valueOf(fangchenmi_flag) >= 4) {
			minorUtilCallBack.minorutilCallback(true, "", "");
			return;
		}

		url = url + "/Sfz/" + "getPayInfo";

		System.out.println("getPayInfo:" + url + " " + gid + " " + crc + " " + fangchenmi_flag);
		long time = System.currentTimeMillis();

		if (Integer.valueOf(fangchenmi_flag) >= 4) {
			return;
		}

		HttpConnect connecttool = new HttpConnect();
		// Only crc, gid and time are signed and sent; the amount stays local for the cap check
		// below.
		String pre_sign = "crc=" + crc + "&gid=" + gid + "&time=" + time + "YOUR_SIGN_KEY";

		final String url2 = url + "?crc=" + crc + "&gid=" + gid + "&time=" + time + "&sign=" + IXNEVIO_MD5.sign(pre_sign);
		System.out.println("getPayInfo:" + url2);
		connecttool.post(url2, new CallBack() {
			@Override
			public void callBack(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					String data = jsonObject.getString("data");
					if (!TextUtils.equals(status, "1")) {
						minorUtilCallBack.minorutilCallback(false, jsonObject.getString("msg"), "");
						return;
					}

					if (fangchenmi_flag.equals("2")) {
						// The allowance is the cap minus data as an integer: 200 for flag 2 and
						// 400 for flag 3. For example, flag 2 with data 170 and amount 50 gives
						// 200 - 170 = 30 < 50, so it is refused, while amount 30 passes.
						if (200 - Integer.valueOf(data) < Integer.valueOf(amount)) {
							minorUtilCallBack.minorutilCallback(false, "由于年龄限制，已超出可充值额度", "");
							return;
						}

					} else if (fangchenmi_flag.equals("3")) {
						if (400 - Integer.valueOf(data) < Integer.valueOf(amount)) {
							minorUtilCallBack.minorutilCallback(false, "由于年龄限制，已超出可充值额度", "");
							return;
						}
					}

					// On success the server's data is passed on. Flags other than 2 and 3 that
					// reach this point skip the cap check.
					minorUtilCallBack.minorutilCallback(true, "", data);
				} catch (JSONException e) {
					System.out.println("getPayInfo:" + e.toString());
					minorUtilCallBack.minorutilCallback(false, "网络连接失败,请重试", "");
				}

			}

		});
	}

}
