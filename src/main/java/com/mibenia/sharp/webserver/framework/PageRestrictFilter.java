/*
 * Refuses every request it is mapped to: it logs the remote host and URI at warn level and answers
 * 403 without calling the chain, so nothing behind it is reached.
 */
package com.mibenia.sharp.webserver.framework;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageRestrictFilter implements Filter {
	private static final long serialVersionUID = 8638514377228685242L;
	private final static Logger logger = LoggerFactory .get(PageRestrictFilter.class);
	
	public void doFilter(ServletRequest theReq, ServletResponse theRep, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) theReq;
		HttpServletResponse rsp = (HttpServletResponse) theRep;
		String reqURI = req.getRequestURI();
		// getRemoteHost may give the IP address when the container does not resolve host names.
		logger.warn(req.getRemoteHost() + " try to access:" + reqURI);
		rsp.sendError(HttpServletResponse.SC_FORBIDDEN);// 403
	}

	public void destroy() {

	}

	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
