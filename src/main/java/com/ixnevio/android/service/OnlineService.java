/*
 * Keeps a UDP push link open as a started service. A START intent carries the server address,
 * port, user name and the activity class a notification should open. start closes any earlier
 * socket, opens a new one and gives it to a worker thread. That thread sends the user name as a
 * heartbeat every HEARTBEAT_INTERVAL and waits on receive between beats, and each datagram it gets
 * goes to showNotification. stop runs from start and from onDestroy; closing the shared socket
 * field ends that thread's loop.
 */
package com.ixnevio.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.ixnevio.gamecenter.ResourceUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * 推送长连接：定时向心跳服务器发送 UDP 心跳，收到的每个数据报作为推送消息显示为通知
 */
public class OnlineService extends Service {

	/**
	 * 30 * 1000 ms = 30000, so one heartbeat every 30 seconds while the socket stays open.
	 */
	public static final long HEARTBEAT_INTERVAL = 30 * 1000;
	private static final String CHANNEL_ID = "ixnevio_push";

	private DatagramSocket socket;
	/**
	 * Used as both the notification id and the PendingIntent request code, so each push gets its
	 * own notification and intent instead of replacing the previous one.
	 */
	private int notifyId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface, so the service is driven only by start intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the system restarts a sticky service it delivers a null intent, so such a restart
		// opens no connection; any CMD other than START is ignored.
		if (intent != null && "START".equals(intent.getStringExtra("CMD"))) {
			// serverPort arrives as a string; Integer.parseInt throws NumberFormatException if it
			// is absent or not a number, and start never runs.
			start(intent.getStringExtra("serverIp"), Integer.parseInt(intent.getStringExtra("serverPort")),
					intent.getStringExtra("userName"), intent.getStringExtra("path_activity"));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	private synchronized void stop() {
		// Nulling the field after close makes a second stop do nothing.
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	private synchronized void start(final String serverIp, final int serverPort, final String userName,
			final String pathActivity) {
		// Closing the previous socket first keeps at most one connection per service; the old
		// thread sees its own socket closed and exits.
		stop();
		try {
			socket = new DatagramSocket();
		} catch (Exception e) {
			e.printStackTrace();
			// Without a socket no thread starts and the field stays null.
			return;
		}
		// The thread keeps this local reference rather than the field, so a later start that
		// replaces socket cannot pass the new socket to the old loop.
		final DatagramSocket s = socket;
		new Thread() {
			@Override
			public void run() {
				try {
					byte[] heartbeat = userName.getBytes("UTF-8");
					DatagramPacket beat = new DatagramPacket(heartbeat, heartbeat.length,
							InetAddress.getByName(serverIp), serverPort);
					byte[] buf = new byte[4096];
					// next = 0 makes the first pass send a heartbeat at once.
					long next = 0;
					while (!s.isClosed()) {
						long now = System.currentTimeMillis();
						if (now >= next) {
							s.send(beat);
							next = now + HEARTBEAT_INTERVAL;
						}
						// The wait is the time left until the next beat, at least 1 ms because a
						// timeout of 0 means wait forever; a beat at now=1000 sets next=31000, and
						// a push at 11000 makes the next wait 20000.
						s.setSoTimeout((int) Math.max(1, next - now));
						// A fresh packet each pass resets its length to the full 4096-byte buffer;
						// longer datagrams are cut to 4096 bytes.
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						try {
							s.receive(packet);
						} catch (SocketTimeoutException e) {
							// A timeout means the beat is due, so the loop goes back round to send
							// it.
							continue;
						}
						showNotification(new String(packet.getData(), 0, packet.getLength(), "UTF-8"), pathActivity);
					}
				} catch (Exception e) {
					// stop closing the socket makes receive throw; that expected exit is not
					// printed.
					if (!s.isClosed()) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	private void showNotification(String message, String pathActivity) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist from API 26 on; older builders take no channel id.
			nm.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// setClassName resolves pathActivity in this app's package; NEW_TASK is needed because a
		// service has no task of its own to start into.
		Intent open = new Intent().setClassName(this, pathActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, notifyId, open, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(getString(ResourceUtils.getStringId(this, "app_name")))
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(notifyId++, builder.build());
	}
}
