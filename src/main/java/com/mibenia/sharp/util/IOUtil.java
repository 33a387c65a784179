/*
 * Stream helpers. copy moves bytes in 8 KB chunks until end of stream, returns the count and
 * leaves both streams open. closeQuietly skips null and swallows any IOException from close.
 */
package com.mibenia.sharp.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO工具
 *
 */
public class IOUtil {

	private IOUtil() {
	}

	public static long copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
			total += n;
		}
		return total;
	}

	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}
}
