/*
 * Runs OnlineService against a loopback UDP socket that answers as the push server. The game's
 * startudppush produces the start intent, and the test builds the service from it. It then checks
 * the heartbeat, the notification a push raises, and that a repeated START moves to a new socket.
 * The server socket's 5-second timeout makes a missing datagram fail the test instead of hanging
 * it.
 */
package com.ixnevio.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.ixnevio.android.service.OnlineService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push connection that startudppush starts, against a loopback push server. */
public class OnlineServiceTest extends GameTestSupport {

	/**
	 * Blocks until a datagram arrives or the timeout expires, then decodes exactly the received
	 * bytes as UTF-8.
	 */
	private static String receive(DatagramSocket socket, DatagramPacket packet) throws Exception {
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	@Test
	public void heartbeatsAndShowsPushes() throws Exception {
		// Port 0 lets the system pick a free port; try-with-resources closes the socket even when
		// an assertion fails.
		try (DatagramSocket pushServer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			pushServer.setSoTimeout(5000);
			startGame().startudppush("127.0.0.1", String.valueOf(pushServer.getLocalPort()), "玩家1");
			// Robolectric records the service start instead of running it, so the test takes the
			// intent and builds the service itself.
			Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// create then startCommand runs onStartCommand with this START intent, which opens the
			// socket and starts the worker thread.
			ServiceController<OnlineService> service = Robolectric.buildService(OnlineService.class, start).create()
					.startCommand(0, 1);

			DatagramPacket beat = new DatagramPacket(new byte[256], 256);
			// The first beat goes out at once and carries the user name given to startudppush.
			assertEquals("玩家1", receive(pushServer, beat));
			byte[] push = "活动开始".getBytes(StandardCharsets.UTF_8);
			// Replying to the beat's source address reaches the service's own socket.
			pushServer.send(new DatagramPacket(push, push.length, beat.getSocketAddress()));

			ShadowNotificationManager notifications = shadowOf(
					RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
			// The notification is posted from the service's worker thread, so the test polls until
			// it appears.
			waitFor(() -> notifications.size() == 1);
			Notification shown = notifications.getAllNotifications().get(0);
			// The title is the app_name string and the text is the push payload.
			assertEquals("游戏中心", shown.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("活动开始", shown.extras.getString(Notification.EXTRA_TEXT));
			// The content intent opens GameCenterActivity, the activity named in the start intent.
			assertEquals(GameCenterActivity.class.getName(),
					shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

			// A second START replaces the connection: the heartbeat comes from a new socket.
			service.withIntent(start).startCommand(0, 2);
			DatagramPacket again = new DatagramPacket(new byte[256], 256);
			assertEquals("玩家1", receive(pushServer, again));
			// A different source port shows the heartbeat came from a new socket.
			assertNotEquals(beat.getPort(), again.getPort());
			// destroy runs onDestroy, which closes the socket and ends the worker loop.
			service.destroy();
		}
	}
}
