package com.mibenia.sharp.webserver.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mibenia.sharp.webserver.framework.view.BasicAuthView;
import com.mibenia.sharp.webserver.framework.view.CachedJSPView;
import com.mibenia.sharp.webserver.framework.view.FileView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The MVC framework's rules: URL parsing, action lookup (@RenameTo, index fallback), the error hook,
 * DispatchServlet's 404/500 paths and what each view writes.
 */
public class FrameworkTest {

	/** a request to contextPath + uri; records attributes set and paths forwarded to */
	static class Req {
		/**
		 * The proxy reads these fields at call time, so a test may change them after proxy() is
		 * called. The method defaults to GET.
		 */
		String method = "GET", contextPath, uri;
		Map<String, String[]> params = new HashMap<String, String[]>();
		Map<String, Object> attributes = new HashMap<String, Object>();
		List<String> forwards = new ArrayList<String>();

		Req(String contextPath, String uri) {
			this.contextPath = contextPath;
			this.uri = uri;
		}

		/**
		 * Each call builds a new proxy, but every proxy shares this object's maps and list, so
		 * attributes and forwards from several proxies collect in one place. Any other method
		 * returns null, which throws NullPointerException for a method with a primitive return
		 * type.
		 */
		HttpServletRequest proxy() {
			return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
				switch (m.getName()) {
				case "getMethod": return method;
				case "getContextPath": return contextPath;
				case "getRequestURI": return uri;
				case "getParameterMap": return params;
				case "setAttribute": attributes.put((String) a[0], a[1]); return null;
				case "getRequestDispatcher":
					// The dispatcher records the path from the outer getRequestDispatcher call,
					// whichever method (forward or include) is invoked on it. The boolean from add
					// is discarded because both of those methods return void.
					return (RequestDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RequestDispatcher.class }, (p2, m2, a2) -> forwards.add((String) a[0]));
				default: return null;
				}
			});
		}
	}

	/** records what a view or the servlet answers */
	static class Rsp {
		/**
		 * Starts at 200, so a view that never sets a status reads as a plain success.
		 */
		int status = 200;
		Map<String, Object> headers = new HashMap<String, Object>();
		String contentType;
		StringWriter text = new StringWriter();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		/**
		 * When set, every byte written to the output stream throws, which mimics a client that
		 * dropped the connection partway through.
		 */
		boolean clientGone;

		HttpServletResponse proxy() {
			return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
				switch (m.getName()) {
				// Only the code is kept. The message argument of sendError is dropped.
				case "sendError": case "setStatus": status = (Integer) a[0]; return null;
				// A redirect is recorded as status 302 plus a Location header.
				case "sendRedirect": status = 302; headers.put("Location", a[0]); return null;
				// Set and add both overwrite, so only the last value for each header name
				// survives. addDateHeader stores its long boxed.
				case "setHeader": case "addHeader": case "addDateHeader": headers.put((String) a[0], a[1]); return null;
				case "setContentType": contentType = (String) a[0]; return null;
				// PrintWriter over a Writer adds no buffer of its own, so text appears in text
				// without a flush.
				case "getWriter": return new PrintWriter(text);
				case "getOutputStream": return new ServletOutputStream() {
						public void write(int b) throws IOException {
							if (clientGone)
								throw new IOException("connection reset");
							bytes.write(b);
						}
					};
				default: return null;
				}
			});
		}
	}

	/**
	 * Appends each hook and action call to calls in order, so a test can compare the whole
	 * sequence as one string. last keeps the context that after received.
	 */
	public static class TestController implements Controller {
		List<String> calls = new ArrayList<String>();
		Context last;

		public void before(Context c) {
			calls.add("before");
		}

		public void after(Context c) {
			calls.add("after");
			last = c;
		}

		public void error(Context c) {
			// The context's exception wraps the action's own exception, so fail produces
			// "error:boom".
			calls.add("error:" + c.exception().getCause().getMessage());
		}

		public View index(Context c) {
			// For /t/nosuch/x, object() is the unknown method name "nosuch". For a bare /t it is
			// null.
			calls.add("index:" + c.object());
			return c.view(ViewManager.PLAIN, "index");
		}

		public View show(Context c) {
			calls.add("show:" + String.join(",", c.objects()));
			return c.view(ViewManager.PLAIN, "show");
		}

		@RenameTo("json")
		public View toJson(Context c) {
			calls.add("json");
			return c.view(ViewManager.JSON);
		}

		/**
		 * Returning no view makes DispatchServlet answer 404, as the dispatch test checks.
		 */
		public View none(Context c) {
			return null;
		}

		public View fail(Context c) {
			throw new IllegalStateException("boom");
		}
	}

	/** a controller with no index(): unknown methods find nothing */
	public static class NoIndexController extends TestController {
	}

	/**
	 * Builds request info under context path /ctx with an empty parameter map.
	 */
	private static HttpRequestInfo info(String uri) {
		return new HttpRequestInfo("/ctx", uri, new HashMap<String, String[]>(), new Req("/ctx", uri).proxy(), null);
	}

	/**
	 * The context shares req's parameter map. The view gets its parameters through c.view before
	 * rendering, and fresh proxies are made for the render call.
	 */
	private static Context render(View view, Req req, Rsp rsp, Object... parameters) throws Exception {
		ContextImpl c = new ContextImpl();
		c.setServletRequest(req.proxy());
		c.setParameterMap(req.params);
		c.view(view, parameters);
		view.render(c, req.proxy(), rsp.proxy());
		return c;
	}

	@Test
	public void urlIsSplitIntoResourceRootControllerMethodAndObjects() {
		HttpRequestInfo i = info("/ctx/res/user/signin/a/b");
		assertEquals("res", i.resourceRoot());
		assertEquals("user", i.controller());
		assertEquals("signin", i.method());
		assertArrayEquals(new String[] { "a", "b" }, i.objects());

		// With only a resource root, the later parts are null, not empty.
		i = info("/ctx/res");
		assertEquals("res", i.resourceRoot());
		assertNull(i.controller());
		assertNull(i.method());
		assertNull(i.objects());

		// An empty context path still splits from the first segment.
		i = new HttpRequestInfo("", "/res/user", new HashMap<String, String[]>(), new Req("", "/res/user").proxy(), null);
		assertEquals("res", i.resourceRoot());
		assertEquals("user", i.controller());
	}

	@Test
	public void actionsAreFoundByNameOrRenameToAndOtherMethodsFallToIndex() {
		ControllerManager cm = new ControllerManager();
		TestController t = new TestController();
		cm.registerController("t", t);
		cm.registerController("n", new NoIndexController());

		cm.handleRequest(info("/ctx/res/t/show/a/b"));
		cm.handleRequest(info("/ctx/res/t/json"));
		cm.handleRequest(info("/ctx/res/t/toJson")); // renamed: the Java name is not an action
		cm.handleRequest(info("/ctx/res/t/nosuch/x")); // index gets the method name as its object
		cm.handleRequest(info("/ctx/res/t"));
		// show receives both trailing segments, json runs toJson, and both the renamed Java name
		// and nosuch fall through to index with that name as the object.
		assertEquals("[before, show:a,b, after, before, json, after, before, index:toJson, after, "
				+ "before, index:nosuch, after, before, index:null, after]", t.calls.toString());

		assertNull(cm.handleRequest(info("/ctx/res/nosuch/show")));
		assertNull(cm.handleRequest(info("/ctx/res/n/nosuch"))); // inherited methods are not exported
		assertNull(cm.handleRequest(info("/ctx/res"))); // no index controller yet
		// Only after an index controller is set does a bare resource root dispatch, calling its
		// index with a null object.
		cm.setIndexController(t);
		t.calls.clear();
		cm.handleRequest(info("/ctx/res"));
		assertEquals("[before, index:null, after]", t.calls.toString());
	}

	@Test
	public void anActionThatThrowsRunsTheErrorHookThenAfter() {
		ControllerManager cm = new ControllerManager();
		TestController t = new TestController();
		cm.registerController("t", t);
		// handleRequest still returns the context, and the same instance reaches after.
		Context c = cm.handleRequest(info("/ctx/res/t/fail"));
		assertEquals("[before, error:boom, after]", t.calls.toString());
		assertSame(c, t.last);
		assertTrue(c.exception().getCause() instanceof IllegalStateException);
	}

	@Test
	public void dispatchServletAnswers404WithoutControllerOrViewAnd500ForAnException() throws Exception {
		TestController t = new TestController();
		// The manager name "disp" is the URL's resource root, so the servlet finds it through the
		// factory's shared registry.
		ControllerManagerFactory.get().createControllerManager("disp").registerController("t", t);
		DispatchServlet servlet = new DispatchServlet();
		// The config's getServletContext returns a context proxy that answers null to every call.
		servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletConfig.class },
				(p, m, a) -> m.getName().equals("getServletContext") ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class }, (p2, m2, a2) -> null) : null));

		// The three 404 cases are an unknown resource root, an unknown controller, and an action
		// that returns no view.
		for (String uri : new String[] { "/ctx/noroot/t/show", "/ctx/disp/nosuch", "/ctx/disp/t/none" }) {
			Rsp rsp = new Rsp();
			servlet.service(new Req("/ctx", uri).proxy(), rsp.proxy());
			assertEquals(uri, 404, rsp.status);
		}
		Req req = new Req("/ctx", "/ctx/disp/t/show");
		req.params.put("q", new String[] { "\u4e2d" });
		Rsp rsp = new Rsp();
		servlet.service(req.proxy(), rsp.proxy());
		assertEquals("show", rsp.text.toString());
		assertEquals("\u4e2d", t.last.getAsString("q")); // GET parameters come decoded already
		try {
			servlet.service(new Req("/ctx", "/ctx/disp/t/fail").proxy(), new Rsp().proxy());
			fail();
		} catch (ServletException e) {
			// The root cause is the framework's wrapper, and its cause is the action's exception.
			assertEquals("boom", e.getRootCause().getCause().getMessage());
		}
	}

	@Test
	public void jsonPlainAndFileViewsWriteTheResponse() throws Exception {
		Rsp rsp = new Rsp();
		// The map passed to render is the object the JSON view serializes.
		render(ViewManager.get().view(ViewManager.JSON), new Req("/ctx", "/"), rsp, new HashMap<String, Object>(Map.of("a", List.of(1, 2))));
		assertEquals("{\"a\":[1,2]}", rsp.text.toString());
		assertEquals("application/json", rsp.contentType);

		rsp = new Rsp(); // no parameter: the model map
		ContextImpl c = new ContextImpl();
		c.put("k", "v").view(ViewManager.JSON);
		// A null request is passed because the JSON view writes only to the response.
		c.view().render(c, null, rsp.proxy());
		assertEquals("{\"k\":\"v\"}", rsp.text.toString());

		rsp = new Rsp();
		render(ViewManager.get().view(ViewManager.PLAIN), new Req("/ctx", "/"), rsp, "text");
		assertEquals("text", rsp.text.toString());
		assertEquals("text/plain", rsp.contentType);

		File f = File.createTempFile("fileview", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), "content");
		rsp = new Rsp();
		c = new ContextImpl();
		// The FileView takes the file as a URI string, and reads the download name and disposition
		// method from the model.
		c.put(FileView.K_FILE_NAME, "a.txt").put(FileView.K_DOWNLOAD_METHOD, FileView.V_DOWNLOAD_METHOD_INLINE).view(ViewManager.FILE, f.toURI().toString());
		c.view().render(c, null, rsp.proxy());
		assertEquals("inline;filename=\"a.txt\"", rsp.headers.get("Content-Disposition"));
		assertEquals("content", rsp.bytes.toString());

		rsp = new Rsp(); // the client aborts the download: the file is closed all the same
		rsp.clientGone = true;
		try {
			c.view().render(c, null, rsp.proxy());
			fail();
		} catch (IOException e) {
			// On Linux, /proc/self/fd lists this process's open descriptors, so no descriptor
			// resolving to the temp file means the view closed it after the failed write.
			for (File fd : new File("/proc/self/fd").listFiles())
				assertNotEquals(f.getCanonicalPath(), fd.getCanonicalPath());
		}

		f.delete();
		rsp = new Rsp();
		// Once the file is deleted, the same view answers 404.
		render(ViewManager.get().view(ViewManager.FILE), new Req("/ctx", "/"), rsp, f.toURI().toString());
		assertEquals(404, rsp.status);
	}

	@Test
	public void forwardRedirectAndStatusViews() throws Exception {
		Req req = new Req("/ctx", "/");
		ContextImpl c = new ContextImpl();
		// The JSP view copies model entries into request attributes, then forwards to the path.
		c.put("name", "n").view(ViewManager.JSP, "/a.jsp");
		c.view().render(c, req.proxy(), new Rsp().proxy());
		assertEquals("n", req.attributes.get("name"));

		Rsp rsp = new Rsp();
		// Besides forwarding, the cached JSP view sets an Expires header.
		render(CachedJSPView.create(60000), req, rsp, "/b.jsp");
		assertTrue(rsp.headers.containsKey("Expires"));
		// A bare path view forwards too, and is given a null response.
		c.view("/c.html");
		c.view().render(c, req.proxy(), null);
		assertEquals("[/a.jsp, /b.jsp, /c.html]", req.forwards.toString());

		rsp = new Rsp();
		render(ViewManager.get().view(ViewManager.RD), req, rsp, "/res/x");
		// A redirect path is prefixed with the request's context path.
		assertEquals("/ctx/res/x", rsp.headers.get("Location"));

		rsp = new Rsp();
		render(new BasicAuthView(), req, rsp);
		assertEquals(401, rsp.status);
		assertEquals("Basic realm=\"myrealm\"", rsp.headers.get("WWW-Authenticate"));

		// Each pair holds a view constant and the status that view must set.
		int[][] statuses = { { ViewManager.E404, 404 }, { ViewManager.E400, 400 }, { ViewManager.E403, 403 }, { ViewManager.S304, 304 } };
		for (int[] s : statuses) {
			rsp = new Rsp();
			render(ViewManager.get().view(s[0]), req, rsp);
			assertEquals(s[1], rsp.status);
		}
		try {
			// A number that names no view is rejected.
			new ContextImpl().view(100);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void contextParametersTakeDefaultsAndRequiredKeysThrow() {
		ContextImpl c = new ContextImpl();
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("i", new String[] { "7", "8" });
		c.setParameterMap(params);
		// With several values, the single-value getter returns the first one.
		assertEquals(Integer.valueOf(7), c.getAsInt("i"));
		assertArrayEquals(new String[] { "7", "8" }, c.getAsStrings("i"));
		// A missing key yields the given default, or null when there is none. Passing true to
		// getAsBoolean marks the key as required, so a missing key throws.
		assertEquals(Long.valueOf(3), c.getAsLong("x", 3L));
		assertNull(c.getAsDouble("x"));
		try {
			c.getAsBoolean(true, "x");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
