/*
 * Zips demo/webapp into a temporary .war and captures every log4j event in a list. It starts a
 * WebServer on a free port that serves the war under /demo and demo/static under /static. One test
 * then sends HTTP requests with redirects off and covers a static file, a UTF-8 query with a
 * session cookie, JSON, a JSP page, a redirect, a 404, a 403, a download, an error hook and the
 * index page. It then searches the captured log lines and reads connector, thread, context and
 * session data through the WebServerMXBean.
 */
package com.mibenia.sharp.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.util.FileUtil;
import com.mibenia.sharp.webserver.mbean.HttpSessionInfo;
import com.mibenia.sharp.webserver.mbean.WebServerMXBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.JMX;
import javax.management.ObjectName;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A WebServer with the demo web app as a .war and the demo static folder, started in the Container,
 * asked over HTTP and read through JMX (its WebServerMXBean).
 */
public class WebServerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The appender fills the list on logging threads while the test reads it, so both sides lock
	 * on the list itself.
	 */
	private static final List<String> logged = new ArrayList<String>();
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		LoggerFactory.get(WebServerTest.class); // the Sharp logger's console appender and level first
		Logger.getRootLogger().addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				synchronized (logged) {
					logged.add(e.getLoggerName() + ": " + e.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// one connection a request: the connector counts requests when a connection closes
		System.setProperty("http.keepAlive", "false");
		File war = tmp.newFile("demo.war");
		Path root = Paths.get("demo/webapp");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war)); Stream<Path> files = Files.walk(root)) {
			// The stream's iterator is cast to Iterable so that a for-each loop can run the zip
			// calls, which throw checked IOExceptions.
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Entry names are relative to demo/webapp and use forward slashes, so a path such
				// as a\b.jsp becomes a/b.jsp.
				zip.putNextEntry(new ZipEntry(root.relativize(p).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(p));
			}
		}
		int port = TestPorts.free();
		base = "http://127.0.0.1:" + port;

		Container.get().init();
		WebServer ws = new WebServer();
		ws.setPort(port);
		ws.setMinThreads(4);
		ws.setEnableWebServerLogger(true);
		ws.addResource("/static", "demo/static");
		ws.addWar("/demo", war.getAbsolutePath());
		Container.get().addServer(ws);
		Container.get().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		Container.get().destroy();
		// Runs after the container is destroyed and deletes the work folder under the server path.
		FileUtil.deleteDirectory(new File(Container.get().getServerPath(), "work"));
	}

	private static HttpURLConnection get(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so the 302 status and its Location header stay visible.
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(out);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void servesTheDemoWebAppAndStaticFolder() throws Exception {
		assertEquals("a static file served by the WebServer's addResource\n", body(get("/static/hello.txt", null)));

		// PLAIN, a UTF-8 query parameter, a session
		HttpURLConnection c = get("/demo/res/demo/plain?name=%E4%B8%AD", null);
		assertEquals("hello \u4e2d, visit 1", body(c));
		// Only the name=value part of Set-Cookie is kept and sent back, so the next request joins
		// the same session and counts visit 2.
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		assertEquals("hello \u4e2d, visit 2", body(get("/demo/res/demo/plain?name=%E4%B8%AD", cookie)));

		c = get("/demo/res/demo/json/a/b", null);
		assertEquals("{\"objects\":[\"a\",\"b\"],\"name\":\"world\"}", body(c));
		assertTrue(c.getContentType().startsWith("application/json"));

		String page = body(get("/demo/res/demo/page?name=jsp", cookie));
		// Sent with the same cookie, so the page sees that session's count of 2.
		assertTrue(page, page.contains("<h1>Hello jsp</h1>") && page.contains("visits in this session: 2"));

		c = get("/demo/res/demo/home", null);
		assertEquals(302, c.getResponseCode());
		assertEquals(base + "/demo/res/demo/page", c.getHeaderField("Location"));

		assertEquals(404, get("/demo/res/nosuch/x", null).getResponseCode());
		// Requesting the JSP directly is refused with 403.
		assertEquals(403, get("/demo/jsp/hello.jsp", null).getResponseCode());

		c = get("/demo/res/demo/download", null);
		assertEquals("attachment;filename=\"sharp.txt\"", c.getHeaderField("Content-Disposition"));
		assertEquals("a file downloaded through the DemoController's FILE view\n", body(c));

		assertEquals("error hook: demo failure", body(get("/demo/res/demo/fail", null)));
		// the index controller's STATIC view
		assertTrue(body(get("/demo/res/", null)).contains("Sharp demo web app"));

		// the access log and Jetty's own log go through the Sharp logger
		synchronized (logged) {
			assertTrue(logged.stream().anyMatch(s -> s.startsWith(WebRequestLog.class.getName()) && s.contains("[/static/hello.txt] 200")));
			assertTrue(logged.stream().anyMatch(s -> s.startsWith(WebServerLogger.class.getName()) && s.contains("jetty-7.4.5")));
		}

		// WebServerMXBean: connector statistics, thread pool, the web app's context and its sessions
		WebServerMXBean bean = JMX.newMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
				new ObjectName(WebServerMXBean.class.getPackage().getName() + ":type=" + WebServerMXBean.class.getName()),
				WebServerMXBean.class);
		assertTrue(bean.getRequests() > 0 && bean.getConnections() > 0);
		assertTrue(bean.getThreads() > 0);
		assertEquals("/demo", bean.getContextPath());
		assertEquals("sharp-demo", bean.getDisplayName());
		// Matched by prefix, because the cookie value starts with the id the bean lists and may be
		// longer.
		String id = cookie.substring(cookie.indexOf('=') + 1);
		String sid = null;
		for (HttpSessionInfo s : bean.getHttpSessions()) {
			if (id.startsWith(s.getId()))
				sid = s.getId();
		}
		String dump = bean.dumpSession(sid);
		assertTrue(dump, dump.contains("visits=2") && dump.contains("name=\u4e2d"));
		// An unknown id dumps as the string NULL rather than null.
		assertEquals("NULL", bean.dumpSession("nosuch"));
	}
}
