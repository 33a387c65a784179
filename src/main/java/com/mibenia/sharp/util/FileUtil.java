/*
 * Filesystem helpers: recreate an empty directory, unpack a zip archive under a destination
 * directory, delete a directory tree, download a URL into a file and read a file as UTF-8 text.
 * Byte copying and stream closing are delegated to IOUtil.copy and IOUtil.closeQuietly, and the
 * class keeps no state.
 */
package com.mibenia.sharp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具
 *
 */
public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 创建空目录,已存在时先删除
	 */
	public static File createEmptyDir(String path) throws IOException {
		File dir = new File(path);
		// Any existing tree is removed first, so mkdirs returns true only if it really created the
		// directory; if the delete leaves something behind, mkdirs fails and the IOException is
		// thrown.
		deleteDirectory(dir);
		if (!dir.mkdirs()) {
			throw new IOException("can not create dir:" + path);
		}
		return dir;
	}

	/**
	 * 解压zip文件到目录
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir).getCanonicalFile();
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File f = new File(dest, entry.getName()).getCanonicalFile();
				// Both paths are canonical, so an entry name such as ../x resolves outside dest
				// and is refused before anything is written.
				if (!f.toPath().startsWith(dest.toPath())) {
					throw new IOException("bad zip entry:" + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parent directories are made here because a file entry need not come after its
				// directory entry.
				f.getParentFile().mkdirs();
				InputStream is = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(f);
				try {
					IOUtil.copy(is, os);
				} finally {
					IOUtil.closeQuietly(is);
					IOUtil.closeQuietly(os);
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * 删除目录及其内容
	 */
	public static void deleteDirectory(File dir) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and only delete runs; its result is ignored.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDirectory(f);
			}
		}
		dir.delete();
	}

	/**
	 * 从URL复制文件
	 */
	public static void copyFile(String sourceURL, String destFilePath) throws IOException {
		InputStream is = new URL(sourceURL).openStream();
		OutputStream os = null;
		try {
			os = new FileOutputStream(destFilePath);
			IOUtil.copy(is, os);
		} finally {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(os);
		}
	}

	/**
	 * 读取文件内容(UTF-8)
	 */
	public static String getContent(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			return new String(is.readAllBytes(), "UTF-8");
		} finally {
			IOUtil.closeQuietly(is);
		}
	}
}
