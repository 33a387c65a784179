/*
 * Bridges MINA connection events to the RPC layer. When a connection opens, an RPCSession is built
 * from the remote socket address, stored under the "session" attribute and registered with the
 * connector. The receive, send and exception callbacks read that attribute to update its counters,
 * and each decoded message is wrapped with its IoSession and handed to the dispatcher. When the
 * connection closes, the attribute is removed and the session is unregistered, so the other
 * callbacks rely on sessionOpened having stored it first.
 */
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
		RPCSession rpcSession = (RPCSession) session.getAttribute("session");
		rpcSession.incrementReceivePackageCount();
		// The cast relies on the codec filter having already turned the bytes into an RPCRequest.
		RPCRequest req = (RPCRequest) message;
		RPCRequestSession requestSession = new RPCRequestSession();
		requestSession.setSession(session);
		requestSession.setRequest(req);
		// dispatch only submits the work to a thread pool and returns, so this IO thread is not
		// held up by the invocation itself.
		requestDispatcher.dispatch(requestSession);
	}
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		RPCSession rpcSession = (RPCSession) session.getAttribute("session");
		rpcSession.incrementSentPackageCount();
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		RPCSession rpcSession = (RPCSession) session.getAttribute("session");
		rpcSession.incrementExceptionCount();
		// The session is already closed in this case, so it is only logged and not closed again.
		if (cause instanceof WriteToClosedSessionException) {
			logger.warn(session + "-" + "WriteToClosedSession");
			return;
		}
		if (cause instanceof IOException) {
			logger.warn(session + "-" + cause.getMessage());
			// Any other IOException closes the connection immediately, discarding writes still
			// pending on it.
			session.close(true);
			return;
		}
		// Errors that are not IO errors are logged but leave the connection open.
		logger.error(cause.getMessage(), cause);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logger.info("sessionClosed:"+session);
		// removeAttribute hands back the stored RPCSession, so it can be unregistered while later
		// callbacks on this IoSession no longer find it.
		RPCSession rpcSession = (RPCSession) session
				.removeAttribute("session");
		connector.fireSessionDestroy(rpcSession);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("sessionOpened:" + session);
		}
		RPCSession rpcSession = new RPCSession();
		// The numeric MINA id becomes the string key the connector uses in its session map.
		rpcSession.setId(session.getId() + "");
		InetSocketAddress addr = (InetSocketAddress) session
				.getRemoteAddress();
		InetAddress address = addr.getAddress();
		rpcSession.setRemoteAddr(address.getHostAddress());
		// getHostName may perform a reverse DNS lookup on the IO thread.
		rpcSession.setRemoteHost(address.getHostName());
		rpcSession.setRemotePort(addr.getPort());
		rpcSession.setIoSession(session);
		session.setAttribute("session", rpcSession);
		connector.fireSessionCreated(rpcSession);
	}

}
