/*
 * Receives MINA session events for the connector and bridges them to the game container. Each
 * decoded text line is parsed by the MessageFactory into a RequestMessage, copied into a
 * GameRequestImpl, and then either passed to container.auth when the connection has no game
 * session yet, or dispatched through GameRequestDispatcher when it has one. The game session lives
 * in the IoSession attribute "session"; the handler reads it to update access time and packet and
 * exception counters, and removes it on close to choose between destroying the session and marking
 * it disconnected. Parse failures and requests before authentication are answered directly on the
 * socket.
 */
package com.mibenia.sharp.gameserver.io.connector;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.GameServer;
import com.mibenia.sharp.gameserver.core.GameContainerImpl;
import com.mibenia.sharp.gameserver.core.GameRequestDispatcher;
import com.mibenia.sharp.gameserver.core.GameRequestImpl;
import com.mibenia.sharp.gameserver.core.GameSessionImpl;
import com.mibenia.sharp.gameserver.core.SessionChannalImpl;
import com.mibenia.sharp.gameserver.io.msg.AuthCtrlResponseMessage;
import com.mibenia.sharp.gameserver.io.msg.MessageFactory;
import com.mibenia.sharp.gameserver.io.msg.RequestMessage;
import com.mibenia.sharp.gameserver.io.msg.ResponseMessage;

import java.io.IOException;
import java.util.Date;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteToClosedSessionException;

public class GameServerHandler extends IoHandlerAdapter {
	private static Logger logger = LoggerFactory.get(GameServerHandler.class);
	private GameRequestDispatcher requestDispatcher;
	private MessageFactory messageFactory;
	private GameContainerImpl container;

	public GameServerHandler(GameContainerImpl container,
			GameRequestDispatcher requestDispatcher,
			MessageFactory messageFactory) {
		this.requestDispatcher = requestDispatcher;
		this.messageFactory = messageFactory;
		this.container = container;
	}

	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		// Formatting the message for the log is skipped unless debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("[messageReceived]" + getSessionInfo(session) + "\n"
					+ messageFactory.formatMessage(message.toString()));
		}
		// Blank or whitespace-only lines are dropped without a reply; the cast relies on the text
		// line codec delivering Strings.
		if (message == null || ((String) message).trim().length() == 0) {
			logger.warn("empty message.");
			return;
		}
		RequestMessage reqMsg = null;
		// A parse failure is answered with a CODE_BAD_MSG_FORMAT response carrying the exception
		// message, and the connection stays open.
		try {
			reqMsg = messageFactory.createRequestMessage((String) message);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			handleInternalException(session, e);
			return;
		}
		GameRequestImpl req = new GameRequestImpl(container);
		req.setRequestId(reqMsg.getRi());
		req.setDate(reqMsg.getD());
		req.setServiceId(reqMsg.getSi());
		// Each parameter is a [key, value] pair from the parser, applied in arrival order, so a
		// repeated key is passed to setParameter again.
		for (String param[] : reqMsg.getRps()) {
			req.setParameter(param[0], param[1]);
		}
		GameSessionImpl gameSession = (GameSessionImpl) session
				.getAttribute("session");
		// Without a game session only a "Control.auth" request goes on; anything else gets a
		// CODE_CAN_NOT_FOUND_SESSION control reply.
		if (gameSession == null) {
			if (AuthCtrlResponseMessage.SERVICE_ID.equals(req.getServiceId())) {
				auth(req, session);
			} else {
				logger.warn("bad control message");
				processNotLogin(session);
			}
		} else {
			// Access time and receive counter are updated before dispatch, so they count every
			// request that reaches the dispatcher.
			gameSession.lastAccess();
			gameSession.incrementReceivePackageCount();
			req.setSession(gameSession);
			requestDispatcher.dispatch(req);
		}
	}

	/**
	 * Replies with a control message whose service id is Control.auth (set by its constructor) and
	 * status code 4; the connection is not closed.
	 */
	private void processNotLogin(IoSession session) {
		AuthCtrlResponseMessage msg = new AuthCtrlResponseMessage();
		msg.setD(new Date());
		msg.setServer(GameServer.SERVER_NAME);
		msg.setSc(ResponseMessage.CODE_CAN_NOT_FOUND_SESSION);
		msg.setSm("can not found session");
		session.write(messageFactory.createControlResponseMessage(msg));

	}

	private void auth(GameRequestImpl req, IoSession session) {
		container.auth(req, session);
	}

	private void handleInternalException(IoSession session, Throwable e) {
		ResponseMessage msg = new ResponseMessage();
		msg.setD(new Date());
		msg.setSc(ResponseMessage.CODE_BAD_MSG_FORMAT);
		msg.setSm(e.getMessage());
		session.write(messageFactory.createResponseMessage(msg));
	}

	public void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		GameSessionImpl gameSession = (GameSessionImpl) session
				.getAttribute("session");
		if (gameSession != null) {
			gameSession.lastAccess();
			gameSession.incrementExceptionCount();
		}
		// Writes to an already closed session are only logged; other IO errors close the
		// connection at once; any other error is logged with its stack trace and the connection
		// kept.
		if (cause instanceof WriteToClosedSessionException) {
			logger.warn(getSessionInfo(session) + "-WriteToClosedSession");
		} else if (cause instanceof IOException) {
			logger.warn(getSessionInfo(session) + "-" + cause.getMessage());
			session.close(true);
		} else {
			logger.error(cause.getMessage(), cause);
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("[messageSent]" + getSessionInfo(session) + "\n"
					+ messageFactory.formatMessage(message.toString()));
		}
		GameSessionImpl gameSession = (GameSessionImpl) session
				.getAttribute("session");
		if (gameSession != null) {
			gameSession.lastAccess();
			gameSession.incrementSentPackageCount();
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("[sessionClosed]" + getSessionInfo(session));
		}
		// removeAttribute both reads and detaches the game session. An invalid one is removed from
		// the container and destroyed; a still valid one is kept, marked disconnected and
		// announced as such. No game session means the client never authenticated.
		GameSessionImpl gameSession = (GameSessionImpl) session
				.removeAttribute("session");
		if (gameSession != null) {
			gameSession.lastAccess();
			if (!gameSession.isValidate()) {
				container.removeSession(gameSession.getId());
				container.fireSessionDestroyed(gameSession);
			} else {
				gameSession.setConnected(false);
				container.fireSessionDisconnected(gameSession);
			}
		} else {
			logger.warn("bad client closed:" + session);
		}
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("[sessionOpened]" + getSessionInfo(session));
		}
		// Every new connection is wrapped in a channel and announced to the container before any
		// message arrives.
		SessionChannalImpl sc = new SessionChannalImpl();
		sc.setIoSession(session);
		container.fireSessionOpened(sc);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		// Fires for reader or writer idle as configured by Connector; closing immediately leads on
		// to sessionClosed.
		logger.warn("try to close idle session." + getSessionInfo(session));
		session.close(true);
	}

	/**
	 * Prefixes log lines with the session's principal, or [NULL] before authentication.
	 */
	private static String getSessionInfo(IoSession session) {
		GameSessionImpl gameSession = (GameSessionImpl) session
				.getAttribute("session");
		if (gameSession != null) {
			return "[" + gameSession.getPrincipal() + "]" + session;
		} else {
			return "[NULL]" + session;
		}
	}
}
