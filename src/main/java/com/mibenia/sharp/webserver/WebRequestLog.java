/*
 * Writes one info-level access line per finished request for Jetty's request-log hook. The line
 * holds the client address, the forwarded-for header, protocol, method, URI, status, bytes sent,
 * referer, user agent and timing. Nothing is built when the component is not started or the logger
 * has info off.
 */
package com.mibenia.sharp.webserver;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.RequestLog;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.component.AbstractLifeCycle;

public class WebRequestLog extends AbstractLifeCycle implements RequestLog {
	private static Logger logger = LoggerFactory.get(WebRequestLog.class);

	@Override
	public void log(Request req, Response rsp) {
		if (!isStarted())
			return;
		if (logger.isInfoEnabled()) {
			String forward = req.getHeader("X-Forwarded-For");
			StringBuilder sb = new StringBuilder();
			sb.append('[').append(req.getRemoteHost()).append(':').append(req.getRemotePort()) //
					.append("] ");
			// When the X-Forwarded-For header is absent, StringBuilder appends the text null here.
			sb.append('[').append(forward).append("] ");
			// protocol
			sb.append(req.getProtocol() + " ");
			// method
			sb.append("[").append(req.getMethod()).append("] ");

			// uri
			sb.append('[').append(req.getRequestURI()).append("] ");

			// handling
			if (req.getAsyncContinuation().isInitial()) {
				// A status of zero or less is written as 404.
				int status = rsp.getStatus();
				if (status <= 0)
					status = HttpServletResponse.SC_NOT_FOUND;
				// The status is written as three digits by hand, so 200 gives '2', '0', '0'; for a
				// number above 999 only its last three digits appear.
				sb.append((char) ('0' + ((status / 100) % 10)));
				sb.append((char) ('0' + ((status / 10) % 10)));
				sb.append((char) ('0' + (status % 10)));
			} else
				sb.append("Async");
			// response length
			long rspLen = rsp.getContentCount();
			// A negative content count is written as a dash between spaces.
			if (rspLen >= 0) {
				sb.append(" ");
				sb.append(rspLen);
				sb.append(" ");
			} else
				sb.append(" - ");

			String referer = req.getHeader("Referer");
			if (referer == null)
				sb.append("\"-\" ");
			else
				sb.append('"').append(referer).append('"').append(' ');

			// User Agent
			String agent = req.getHeader("User-Agent");
			if (agent == null)
				sb.append("\"-\" ");
			else
				sb.append('"').append(agent).append('"').append(' ');

			long now = System.currentTimeMillis();
			long start = req.getTimeStamp();
			long dispatch = req.getDispatchTime();
			// Time shows the raw dispatch timestamp. Use is now minus that dispatch time, or minus
			// the request timestamp when dispatch is 0. For example, dispatch 1000 and now 1250
			// give Use:250.
			sb.append("Time:").append(dispatch)

			.append('/').append("Use:").append(Long.toString(now - (dispatch == 0 ? start : dispatch))).append(' ');
			logger.info(sb.toString());
		}
	}
}
