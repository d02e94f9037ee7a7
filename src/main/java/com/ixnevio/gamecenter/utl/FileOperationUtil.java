/*
 * Removes a file or a whole folder tree, depth first.
 */
package com.ixnevio.gamecenter.utl;

import java.io.File;

public class FileOperationUtil {

	/** 删除目录及其下所有内容 */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain or missing file, which ends the recursion; children go
		// first because File.delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
