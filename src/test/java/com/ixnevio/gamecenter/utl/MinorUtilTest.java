package com.ixnevio.gamecenter.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixnevio.gamecenter.GameTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The minors' limits, against the servers' stand-in at the game's base URL. */
public class MinorUtilTest extends GameTestSupport {

	private static final String BASE = "http://game.example";
	private final LinkedBlockingQueue<List<String>> answers = new LinkedBlockingQueue<>();
	private final MinorUtil.MinorUtilCallBack callBack = (ok, msg, data) -> answers.add(Arrays.asList("" + ok, msg, data));

	/**
	 * If no answer arrives within ten seconds, poll gives null and the comparison fails.
	 */
	private void expect(String... answer) throws InterruptedException {
		assertEquals(Arrays.asList(answer), answers.poll(10, TimeUnit.SECONDS));
	}

	/**
	 * The birth date is today minus age years and one day, so the birthday has just passed and the
	 * full age is exactly age. The server flags card(10) as 2 and card(30) as 4.
	 */
	private static String card(int age) {
		return "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
	}

	@Test
	public void realNameRegister() throws Exception {
		// Flag 4 already marks a finished check, so the answer comes without any request.
		MinorUtil.realNameRegister(BASE, "g1", "p1", "o1", "c1", card(30), "张三", "4", callBack);
		expect("true", "已完成实名认证", "{\"flag\":\"4\"}");
		assertEquals(0, requests("POST " + BASE));

		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Captures standard output to check that the card number is not printed; the server's own
		// request lines are stripped first.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		MinorUtil.realNameRegister(BASE, "g1", "p1", "o1", "c1", card(10), "张三", "0", callBack);
		System.setOut(out);
		expect("true", "认证成功", "{\"flag\":\"2\"}");
		assertFalse(log.toString("UTF-8").replaceAll("GameServer .*", "").contains(card(10)));
		// The name travels URL-encoded as UTF-8.
		assertEquals(1, requests("POST " + BASE + "/Sfz/pushCardId?crc=c1&card_id=" + card(10) + "&name=%E5%BC%A0%E4%B8%89"));

		MinorUtil.realNameRegister(BASE, "g1", "p1", "o1", "c1", card(10), "", "0", callBack);
		expect("false", "身份证号和姓名不能为空", "");
	}

	@Test
	public void payLimitsByFlagAndAmount() throws Exception {
		// These refusals and the flag-4 pass are decided from the flag and the amount alone, with
		// no request.
		MinorUtil.getPayInfo(BASE, "g1", "c1", "0", "6", callBack);
		expect("false", "未实名认证，不能充值", "");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "1", "6", callBack);
		expect("false", "年龄太小，不能充值", "");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "2", "51", callBack);
		expect("false", "年龄过小，不能充值该档位", "");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "3", "101", callBack);
		expect("false", "年龄小，不能充值该档位", "");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "4", "648", callBack);
		expect("true", "", "");
		assertEquals(0, requests("POST " + BASE));

		// The server sums payments per game and channel, whatever the flag: 160 here, then 160 +
		// 250 = 410 below.
		MinorUtil.sendPayInfo(BASE, "g1", "c1", "160", "2", callBack);
		expect("true", "ok", "160");
		// At flag 2 with 160 paid, 40 more is accepted and 41 refused, a cap of 200 in total.
		MinorUtil.getPayInfo(BASE, "g1", "c1", "2", "40", callBack);
		expect("true", "", "160");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "2", "41", callBack);
		expect("false", "由于年龄限制，已超出可充值额度", "");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "3", "100", callBack);
		expect("true", "", "160");
		MinorUtil.sendPayInfo(BASE, "g1", "c1", "250", "3", callBack);
		expect("true", "ok", "410");
		MinorUtil.getPayInfo(BASE, "g1", "c1", "3", "1", callBack);
		expect("false", "由于年龄限制，已超出可充值额度", "");
	}

	@Test
	public void unexpectedAnswers() throws Exception {
		// The server has no file for this path, so it answers 404 with a non-JSON body, and each
		// call reports the network failure.
		String elsewhere = BASE + "/none";
		MinorUtil.realNameRegister(elsewhere, "g1", "p1", "o1", "c1", card(20), "张三", "0", callBack);
		expect("false", "网络连接失败，请重试", "");
		MinorUtil.sendPayInfo(elsewhere, "g1", "c1", "6", "2", callBack);
		expect("false", "网络连接失败，请重试", "");
		MinorUtil.getPayInfo(elsewhere, "g1", "c1", "2", "6", callBack);
		expect("false", "网络连接失败,请重试", "");
	}
}
