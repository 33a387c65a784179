package com.mibenia.sharp.gameserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.codehaus.jackson.map.ObjectMapper;

/** A game client over a plain socket, as nc would be: writes lines, reads one JSON object a line. */
class GameClient implements AutoCloseable {
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final List<Map<String, Object>> unread = new ArrayList<Map<String, Object>>();

	GameClient(int port, boolean compressed) throws IOException {
		socket = new Socket("127.0.0.1", port);
		// Five seconds bound every read, so a message that never comes fails the test instead of
		// hanging it.
		socket.setSoTimeout(5000);
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		if (compressed) {
			is = new InflaterInputStream(is);
			// With syncFlush true, flush() pushes out all pending compressed bytes, so the server
			// can inflate each line as soon as send returns.
			os = new DeflaterOutputStream(os, new Deflater(), 65536, true);
		}
		in = new BufferedInputStream(is);
		out = os;
	}

	GameClient(int port) throws IOException {
		this(port, false);
	}

	void send(String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** the raw next line, null at end of stream (read byte by byte: a Reader would wait on InflaterInputStream.available()) */
	String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// Bytes are collected until the newline; end of stream first returns null and drops any
		// partial line.
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b < 0) {
				return null;
			}
			line.write(b);
		}
		// Decoding only the whole line keeps multi-byte UTF-8 characters from being split.
		return line.toString("UTF-8");
	}

	/** the next message whose "t" (null for control messages) and "si" match; others are kept for later */
	@SuppressWarnings("unchecked")
	Map<String, Object> next(String t, String si) throws IOException {
		// Messages skipped by earlier calls are checked first, oldest first.
		for (Iterator<Map<String, Object>> it = unread.iterator(); it.hasNext();) {
			Map<String, Object> m = it.next();
			if (matches(m, t, si)) {
				it.remove();
				return m;
			}
		}
		while (true) {
			String line = readLine();
			if (line == null) {
				throw new IOException("closed while waiting for " + t + "/" + si + ", unread " + unread);
			}
			Map<String, Object> m = MAPPER.readValue(line, Map.class);
			if (matches(m, t, si)) {
				return m;
			}
			unread.add(m);
		}
	}

	private static boolean matches(Map<String, Object> m, String t, String si) {
		// A null t matches only messages without "t"; a null si matches any "si".
		return (t == null ? m.get("t") == null : t.equals(m.get("t"))) && (si == null || si.equals(m.get("si")));
	}

	/** sends Control.auth for the user and returns the reply */
	Map<String, Object> auth(String user) throws IOException {
		// The user name goes into the JSON unescaped, so it must not hold quotes or backslashes.
		send("{\"ri\":\"a\",\"si\":\"Control.auth\",\"rps\":{\"user\":\"" + user + "\",\"agent\":\"test\"}}");
		return next(null, "Control.auth");
	}

	/** calls a service with string parameters k1,v1,k2,v2... and returns its response */
	Map<String, Object> call(String serviceId, String... kv) throws IOException {
		StringBuilder sb = new StringBuilder("{\"ri\":\"r\",\"si\":\"" + serviceId + "\",\"rps\":{");
		for (int i = 0; i < kv.length; i += 2) {
			// kv must have even length, and values go in unescaped: pass text already escaped for
			// JSON.
			sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
		}
		send(sb.append("}}").toString());
		return next("response", serviceId);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
