/*
 * MINA event handler for a client connection. It routes each decoded RPCResponse either to the
 * push path (id -1) or to the RPCQueue's request/response path. It also attaches a TimeoutCounter
 * to each new session for the queue's timeout tracking, and forwards session close to the
 * ClientConnector.
 */
package com.mibenia.sharp.rpcserver.client;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.RPCResponse;

import java.io.IOException;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteToClosedSessionException;

public class RPCClientHandler extends IoHandlerAdapter {
	private static final String TIMEOUT_COUNTER = "timeout_counter";
	private static Logger logger = LoggerFactory.get(RPCClientHandler.class);

	private RPCQueue queue;
	
	private ClientConnector connector;
	
	private RPCClient client;
	
	public RPCClientHandler(ClientConnector connector, RPCQueue queue,RPCClient client) {
		this.queue = queue;
		this.connector = connector;
		this.client = client;
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Every inbound message must be an RPCResponse; anything else fails the cast and reaches
		// exceptionCaught.
		RPCResponse rsp = (RPCResponse) message;
		
		// 接收到通知信息
		if (rsp.getId() == -1){
			queue.receiveNotify(client, rsp, session);
		}
		else
			queue.reveiveResponse(rsp,session);
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("[RPCsessionCreated]" + session);
		}
		// session related attributes.
		TimeoutCounter tc = new TimeoutCounter();
		session.setAttribute(TIMEOUT_COUNTER, tc);
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("[RPCsessionClosed]" + session);
		}
		
		connector.sessionClosed(session);

	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		// Tested before IOException because MINA's WriteToClosedSessionException is itself an
		// IOException, and the later branch would otherwise close the session again.
		if (cause instanceof WriteToClosedSessionException) {
			// just log it.
			logger.warn(session + "-WriteToClosedSession");
			return;
		}
		if (cause instanceof IOException) {
			logger.warn(session + "-" + cause.getMessage());
			// Closing here fires sessionClosed, which releases the callers waiting on this
			// session.
			session.close(true);
		} else {
			logger.error(cause.getMessage(), cause);
		}
	}

	/**
	 * Returns null for a session that sessionCreated never handled.
	 */
	public static TimeoutCounter getTimeoutCounter(IoSession session) {
		return (TimeoutCounter) session.getAttribute(TIMEOUT_COUNTER);
	}
}
