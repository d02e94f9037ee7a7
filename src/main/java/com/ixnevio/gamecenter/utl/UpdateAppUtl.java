/*
 * Small file and network helpers: a one-button alert, a saved version string kept as UTF-8 text,
 * an HTTP download and a stream copy. All writes go through openOutput, which creates missing
 * parent folders and overwrites the target. Bytes move through copy, which closes both streams.
 * readSaveVer and writeSaveUpdata print I/O errors and carry on, while downfile and copyFile throw
 * them to the caller.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppUtl {

	/** 提示框：消息和“确定”按钮 */
	public static void networkError(Activity activity, String msg, DialogInterface.OnClickListener onOk) {
		// Not cancelable, so the dialog closes only through its button.
		new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定", onOk)
				.show();
	}

	/** 读取保存的版本号，没有文件时返回 "" */
	public static String readSaveVer(String path) {
		File file = new File(path);
		// A missing path or a folder both give an empty string.
		if (!file.isFile()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Lines are joined without separators, so a file with several lines becomes one
				// string.
				sb.append(line);
			}
			br.close();
		} catch (IOException e) {
			// A read error keeps whatever was read before it.
			e.printStackTrace();
		}
		return sb.toString().trim();
	}

	public static void writeSaveVer(String path, String ver) {
		writeSaveUpdata(path, ver);
	}

	public static void writeSaveUpdata(String path, String text) {
		try {
			// openOutput truncates any existing content.
			OutputStream out = openOutput(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 下载 url 到 path，完整写入 200 应答的内容时返回 true */
	public static boolean downfile(Context context, String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length.
			long length = conn.getContentLengthLong();
			long written = copy(conn.getInputStream(), openOutput(path));
			// An unknown length accepts any byte count; otherwise the counts must match, so 1000
			// announced and 900 written gives false and leaves the partial file at path.
			return length < 0 || written == length;
		} finally {
			// disconnect runs on every exit, including the early false and any exception.
			conn.disconnect();
		}
	}

	public static void copyFile(InputStream in, String destPath, boolean overwrite) throws IOException {
		// With overwrite false an existing file is kept, and in is still closed, so copyFile takes
		// ownership of the stream on this path as well.
		if (!overwrite && new File(destPath).exists()) {
			in.close();
			return;
		}
		copy(in, openOutput(destPath));
	}

	private static OutputStream openOutput(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// If the folders cannot be made, the FileOutputStream on the next line throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new FileOutputStream(file);
	}

	private static long copy(InputStream in, OutputStream out) throws IOException {
		long total = 0;
		// Both streams close even if a read or write fails; the total counts bytes written, which
		// downfile compares with the content length.
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
		} finally {
			in.close();
			out.close();
		}
		return total;
	}
}
