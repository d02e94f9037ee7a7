/*
 * Checks that HttpConnect.post hands its callback the body on success, and an empty string on a
 * 404 or once the server is closed.
 */
package com.ixnevio.gamecenter.net;

import static org.junit.Assert.assertEquals;

import com.ixnevio.stubs.GameServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A failed request answers "", so each caller's JSON parsing takes its error branch. */
public class HttpConnectTest {

	/**
	 * Collects the asynchronous answer; poll returns null if none arrives within ten seconds,
	 * which fails the comparison.
	 */
	private static String post(String url) throws InterruptedException {
		LinkedBlockingQueue<String> answer = new LinkedBlockingQueue<>();
		new HttpConnect().post(url, answer::add);
		return answer.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void failuresAnswerEmpty() throws Exception {
		GameServer server = GameServer.start().useAsProxy();
		assertEquals("[{\"serverid\":\"1\",\"level\":\"12\",\"nickname\":\"玩家10001\"}]\n", post("http://game.example/userinfo"));
		assertEquals("", post("http://game.example/none"));
		server.close();
		assertEquals("", post("http://game.example/userinfo"));
	}
}
