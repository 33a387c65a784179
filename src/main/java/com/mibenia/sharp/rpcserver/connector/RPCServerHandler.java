package com.mibenia.sharp.rpcserver.connector;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.core.RPCRequestDispatcher;
import com.mibenia.sharp.rpcserver.core.RPCRequestSession;
import com.mibenia.sharp.rpcserver.core.RPCSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteToClosedSessionException;

public class RPCServerHandler extends IoHandlerAdapter {
	private static Logger logger = LoggerFactory.get(RPCServerHandler.class);
	private ServerConnector connector;
	private RPCRequestDispatcher requestDispatcher;
	public RPCServerHandler(ServerConnector connector,
			RPCRequestDispatcher requestDispatcher) {
		this.connector = connector;
		this.requestDispatcher = requestDispatcher;
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		RPCSession s = (RPCSession) session.getAttribute("session");
		s.incrementReceivePackageCount();
		RPCRequest req = (RPCRequest) message;
		RPCRequestSession rrs = new RPCRequestSession();
		rrs.setSession(session);
		rrs.setRequest(req);
		requestDispatcher.dispatch(rrs);
	}
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		RPCSession s = (RPCSession) session.getAttribute("session");
		s.incrementSentPackageCount();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		RPCSession s = (RPCSession) session.getAttribute("session");
		s.incrementExceptionCount();
		if (cause instanceof WriteToClosedSessionException) {
			logger.warn(session + "-" + "WriteToClosedSession");
			return;
		}
		if (cause instanceof IOException) {
			logger.warn(session + "-" + cause.getMessage());
			session.close(true);
			return;
		}
		logger.error(cause.getMessage(), cause);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logger.info("sessionClosed:"+session);
		RPCSession s = (RPCSession) session
				.removeAttribute("session");
		connector.fireSessionDestroy(s);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("sessionOpened:" + session);
		}
		RPCSession s = new RPCSession();
		s.setId(session.getId() + "");
		InetSocketAddress addr = (InetSocketAddress) session
				.getRemoteAddress();
		InetAddress address = addr.getAddress();
		s.setRemoteAddr(address.getHostAddress());
		s.setRemoteHost(address.getHostName());
		s.setRemotePort(addr.getPort());
		s.setIoSession(session);
		session.setAttribute("session", s);
		connector.fireSessionCreated(s);
	}

}
