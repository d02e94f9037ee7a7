/*
 * Stand-in for the game's servers: the channel and step reports, the server list, the user info,
 * the game-center login, the resources, the app download and the minors' limits (/Sfz/).
 * It listens on a free loopback port and is reached as the JVM's HTTP proxy, so it sees each whole URL.
 * It prints every request on one line, answers a URL's path from a data folder (404 where no file is)
 * and computes /Sfz/pushCardId, /Sfz/setPayInfo and /Sfz/getPayInfo.
 */
package com.ixnevio.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer implements Closeable {

	private final ServerSocket server;
	private final File data;
	private final Map<String, Long> paid = new ConcurrentHashMap<>();
	/** Each request as printed: method and whole URL. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	public GameServer(File data) throws IOException {
		this.data = data;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> handle(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "gameserver");
		accept.setDaemon(true);
		accept.start();
	}

	/** The data folder that -Dgameserver.data names, else stubs/gameserver. */
	public static GameServer start() throws IOException {
		return new GameServer(new File(System.getProperty("gameserver.data", "stubs/gameserver")));
	}

	/** Points the JVM's HTTP proxy at this server. */
	public GameServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		return this;
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private void handle(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			int length = 0;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				if (line.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
			in.readNBytes(length);
			String[] parts = requestLine.split(" ");
			String request = parts[0] + " " + parts[1];
			System.out.println("GameServer " + request);
			requests.add(request);

			String target = parts[1].replaceFirst("^[a-z]+://[^/?]*", "");
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			byte[] body = null;
			if (path.startsWith("/Sfz/")) {
				String json = sfz(path.substring(5), query(q < 0 ? "" : target.substring(q + 1)));
				body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
			} else {
				File file = new File(data, path);
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				}
			}
			String head = body == null ? "404 Not Found" : "200 OK";
			if (body == null) {
				body = head.getBytes(StandardCharsets.UTF_8);
			}
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String sfz(String action, Map<String, String> q) {
		String key = q.get("gid") + "|" + q.get("crc");
		switch (action) {
		case "pushCardId":
			return pushCardId(q.getOrDefault("card_id", ""), q.getOrDefault("name", ""));
		case "setPayInfo":
			try {
				return answer(1, "ok", String.valueOf(paid.merge(key, Long.parseLong(q.get("money")), Long::sum)));
			} catch (NumberFormatException e) {
				return answer(0, "金额错误", "\"\"");
			}
		case "getPayInfo":
			return answer(1, "ok", String.valueOf(paid.getOrDefault(key, 0L)));
		default:
			return null;
		}
	}

	/** The card's birth date (digits 7 to 14, yyyyMMdd) gives the flag: under 8 → 1, under 16 → 2, under 18 → 3, else 4. */
	private static String pushCardId(String card, String name) {
		if (card.isEmpty() || name.isEmpty()) {
			return answer(0, "身份证号和姓名不能为空", "\"\"");
		}
		int age;
		try {
			LocalDate birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			age = Period.between(birth, LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return answer(0, "身份证号错误", "\"\"");
		}
		int flag = age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
		return answer(1, "认证成功", "{\"flag\":\"" + flag + "\"}");
	}

	private static String answer(int status, String msg, String data) {
		return "{\"status\":\"" + status + "\",\"msg\":\"" + msg + "\",\"data\":" + data + "}";
	}

	private static Map<String, String> query(String query) {
		Map<String, String> map = new HashMap<>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.UTF_8);
	}
}
