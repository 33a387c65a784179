package com.mibenia.sharp.webserver;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * HandlerCollection 中的第一个处理器: 不处理请求, 让每个请求继续交给后面的 context 处理.
 * (不同于 Jetty 自带的 handler.DefaultHandler, 后者会把请求标记为已处理并回答 404)
 */
public class DefaultHandler extends AbstractHandler {

	/**
	 * No status, header or body is written here. The response is left entirely to the handlers
	 * after this one.
	 */
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		// 不设置 baseRequest.setHandled(true), 交给后面的 handler
	}

}
