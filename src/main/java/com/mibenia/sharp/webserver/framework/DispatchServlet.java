/*
 * Servlet entry point that turns each request into a controller call and a rendered view. service
 * parses the URI into an HttpRequestInfo, finds the ControllerManager for its resource root and
 * lets it run the handler. A missing manager, controller, method or view gives 404. A recorded
 * exception becomes a ServletException. Otherwise the view renders the response.
 */
package com.mibenia.sharp.webserver.framework;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.util.StringUtil;
import com.mibenia.sharp.webserver.framework.view.AbstractView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DispatchServlet extends HttpServlet {
	private static final long serialVersionUID = 8638514377228685242L;
	private final static Logger logger = LoggerFactory.get(DispatchServlet.class);

	private static final String DEFAULT_CHARSET_ENCODING = "UTF-8";

	public DispatchServlet() {

	}

	public void init() throws ServletException {

	}

	private String dumpRequestInfo(HttpRequestInfo info) {
		StringBuffer sb = new StringBuffer();
		sb.
		append("RequestURL:").append(info.requestURL()).append("\n").
		append("Controller:").append(info.controller()).append("\n").
		append("Method:").append(info.method()).append("\n").
		append("Object:").append(StringUtil.join(info.objects())).append("\n").
		append("Query:").append(info.query()).append("\n").
		append("Parameter:").append("\n");

		// Each value is followed by a comma: key tag with values a and b prints "tag:a,b,".
		for(Map.Entry<String, String[]> e : info.parameterMap().entrySet()) {
			sb.append(e.getKey() + ":");
			for(String s : e.getValue()) {
				sb.append(s).append(",");
			}
			sb.append("\n");
		}

		return sb.toString();
	}

	protected void service(HttpServletRequest req, HttpServletResponse rsp) throws ServletException, IOException {
		HttpRequestInfo reqInfo = getHttpRequestInfo(req, rsp);
		if (logger.isDebugEnabled()) {
			logger.debug("HttpRequestInfo:" + dumpRequestInfo(reqInfo));
		}
		Context c = null;
		String resRoot = reqInfo.resourceRoot();
		ControllerManager cm = ControllerManagerFactory.get().getControllerManager(resRoot);
		// An unregistered root is logged at fatal level, then falls through to the 404 below
		// because c stays null.
		if(cm == null) {
			logger.fatal("can not found controller manager for resource root:" + resRoot);
		} else {
			c = cm.handleRequest(reqInfo);
		}
		if (c == null) {
			//404
			logger.warn("no context return for request:" + reqInfo);
			rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// A controller that handles its own failure must call clearException in error(); otherwise
		// the exception reaches the container here.
		if(c.exception() != null) {
			//500
			throw new ServletException(c.exception());
		}
		View view = c.view();
		// Views extending AbstractView receive the servlet context before rendering, on every
		// request.
		if(view instanceof AbstractView) {
			AbstractView av = (AbstractView)view;
			av.setServletContext(getServletContext());
		}
		if (view == null) {
			//404
			logger.warn("no view return for request:" + reqInfo);
			rsp.sendError(HttpServletResponse.SC_NOT_FOUND);
		} else {
			try {
				view.render(c, req, rsp);
			} catch (Throwable e) {
				// A response hands out either its stream or its writer, not both. If the view
				// already took the writer, getOutputStream throws IllegalStateException and the
				// writer is closed instead.
				try {
					closeOutputStream(rsp.getOutputStream());
				} catch (IllegalStateException writerUsed) {
					rsp.getWriter().close();
				}
				logger.error(e.getMessage(), e);
				throw new ServletException(e);
			}
		}
	}

	private static void closeOutputStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	private HttpRequestInfo getHttpRequestInfo(HttpServletRequest req, HttpServletResponse rsp) {
		boolean isGet = false;
		// Non-GET requests get UTF-8 for body decoding; this must happen before the first
		// getParameterMap call, which reads the body.
		if ("GET".equals(req.getMethod().toUpperCase())) {
			isGet = true;
		} else {
			try {
				req.setCharacterEncoding(DEFAULT_CHARSET_ENCODING);
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage(), e);
			}
		}
		String contextPath = req.getContextPath();
		String uri = req.getRequestURI();

		// A separate map, so HttpRequestInfo and the Context hold a map apart from the request's
		// own; the value arrays are shared.
		Map<String, String[]> parameterMap = new HashMap<String, String[]>();
		Iterator<?> it = req.getParameterMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?,?> entry = (Map.Entry<?,?>) it.next();
			String[] values = (String[]) entry.getValue();
			// Jetty 已按 UTF-8 解码 GET 的查询参数, 不再从 ISO-8859-1 重新解码
			parameterMap.put((String) entry.getKey(), values);
		}
		HttpRequestInfo info = new HttpRequestInfo(contextPath, uri, parameterMap, req, rsp);
		logger.debug("requestInfo:" + info);
		return info;
	}
}
