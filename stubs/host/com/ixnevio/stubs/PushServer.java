/*
 * Stand-in for the game's push server, which OnlineService keeps the user online with.
 * It listens for UDP on the loopback address (port 9300, or -Dpushserver.port=N), prints each heartbeat
 * (the user name) with its sender and keeps each user's latest address: that is who is online.
 * push(text) sends the text to every user online, printing a line for each.
 */
package com.ixnevio.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer implements Closeable {

	private final DatagramSocket socket;
	private final Map<String, SocketAddress> online = new ConcurrentHashMap<>();

	public PushServer(int port) throws IOException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread receive = new Thread(() -> {
			byte[] buf = new byte[4096];
			while (!socket.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (IOException e) {
					continue; // closed
				}
				String user = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				online.put(user, packet.getSocketAddress());
				System.out.println("PushServer heartbeat " + user + " from " + packet.getSocketAddress());
			}
		}, "pushserver");
		receive.setDaemon(true);
		receive.start();
	}

	/** The port that -Dpushserver.port names, else 9300. */
	public static PushServer start() throws IOException {
		return new PushServer(Integer.getInteger("pushserver.port", 9300));
	}

	/** Sends the text to every user online. */
	public void push(String text) throws IOException {
		byte[] message = text.getBytes(StandardCharsets.UTF_8);
		for (Map.Entry<String, SocketAddress> user : online.entrySet()) {
			System.out.println("PushServer push " + text + " to " + user.getKey() + " at " + user.getValue());
			socket.send(new DatagramPacket(message, message.length, user.getValue()));
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
