/*
 * Opens a MINA NIO TCP listener whose codec filter reads and writes Java-serialized objects. The
 * filter resolves classes through the supplied class loader, and events go to an RPCServerHandler
 * built around this connector and the dispatcher. The handler calls fireSessionCreated and
 * fireSessionDestroy, which keep sessionMap, keyed by session id, in step with open connections;
 * getSessions and broadcastMessage read that map. Broadcasts are not written directly but are
 * queued on the ResponseQueue as responses with id -1, so the ResponseThread sends them the same
 * way as ordinary replies.
 */
package com.mibenia.sharp.rpcserver.connector;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.RPCResponse;
import com.mibenia.sharp.rpcserver.core.RPCRequestDispatcher;
import com.mibenia.sharp.rpcserver.core.RPCResponseSession;
import com.mibenia.sharp.rpcserver.core.RPCSession;
import com.mibenia.sharp.rpcserver.core.ResponseQueue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * 服务器连接器，负责连接协议的初始化和连接事件的通知
 * 
 * 
 */
public class ServerConnector {
	private static Logger logger = LoggerFactory.get(ServerConnector.class);

	/**
	 * Port used when the constructor is called without one.
	 */
	private static final int DEFAULT_PORT = 9001;
	private int port;

	private NioSocketAcceptor acceptor;

	private RPCRequestDispatcher requestDispatcher;

	private ResponseQueue responseQueue;

	private ClassLoader classLoader;

	/**
	 * A concurrent map lets IO threads add and remove entries while getSessions or
	 * broadcastMessage iterate over it.
	 */
	private Map<String, RPCSession> sessionMap;

	private static final int DEFAULT_IDLE_TIME = 28800;// 28800秒,8小时.

	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes; the decoder refuses serialized objects larger than this.
	 */
	private static final int DEFAULT_DECODER_MAX_OBJ_SIZE = 1024 * 1024 * 5; // 允许对象序列化的最大字节

	public ServerConnector(ClassLoader classLoader,
			RPCRequestDispatcher requestDispatcher, ResponseQueue responseQueue) {
		this(classLoader, requestDispatcher, responseQueue, DEFAULT_PORT);
	}

	public ServerConnector(ClassLoader classLoader,
			RPCRequestDispatcher requestDispatcher,
			ResponseQueue responseQueue, int port) {
		this.classLoader = classLoader;
		this.requestDispatcher = requestDispatcher;
		this.port = port;
		this.responseQueue = responseQueue;
		sessionMap = new ConcurrentHashMap<String, RPCSession>();
	}

	/**
	 * 启动服务监听
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		// 设定io worker 的数量
		acceptor = new NioSocketAcceptor(Runtime.getRuntime()
				.availableProcessors() + 1);

		// Address reuse lets the port be bound again right after a restart.
		acceptor.setReuseAddress(true);
		// At most 100 connections may wait to be accepted.
		acceptor.setBacklog(100);
		acceptor.getSessionConfig().setReuseAddress(true);

		// set codec filter
		logger.info("init codec using classloader:" + classLoader);
		// Incoming objects are deserialized with this class loader, so request classes must be
		// visible to it.
		ObjectSerializationCodecFactory objFactory = new ObjectSerializationCodecFactory(
				classLoader);
		objFactory.setDecoderMaxObjectSize(DEFAULT_DECODER_MAX_OBJ_SIZE);
		logger.info("decoder max object size:"
				+ objFactory.getDecoderMaxObjectSize());
		acceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(objFactory));

		acceptor.setHandler(new RPCServerHandler(this, requestDispatcher));

		// 设置session的空闲时间
		logger.info("session idle time:" + DEFAULT_IDLE_TIME);
		// After 28800 s (8 hours) with no read or write, MINA fires sessionIdle; RPCServerHandler
		// does not override it, so this alone does not close the connection.
		acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE,
				DEFAULT_IDLE_TIME);

		logger.info("bind to port:" + port);
		// Binding comes last so the filter chain, handler and session config are in place before
		// the first connection arrives.
		acceptor.bind(new InetSocketAddress(port));
	}

	/**
	 * 停止服务监听
	 */
	public void stop() {
		logger.info("unbind");
		// acceptor is created only in start, so stop needs start to have run first.
		acceptor.unbind();
		acceptor.dispose();
	}

	protected void fireSessionCreated(RPCSession session) {
		sessionMap.put(session.getId(), session);
	}

	protected void fireSessionDestroy(RPCSession session) {
		sessionMap.remove(session.getId());
	}

	/**
	 * 当前会话列表
	 * 
	 * @return
	 */
	public List<RPCSession> getSessions() {
		// Returns a copy, so callers can iterate it while sessions come and go.
		return new ArrayList<RPCSession>(sessionMap.values());
	}

	/**
	 * 广播消息
	 * 
	 * @param obj
	 */
	public void broadcastMessage(Object obj) {
		// An empty prefix array turns off filtering, so every session gets the message.
		broadcastMessage(obj, new String[0]);
	}

	/**
	 * 广播消息给远程地址以某个前缀开头的客户端,前缀为空时发给所有客户端
	 */
	public void broadcastMessage(Object obj, String[] destPrefix) {
		for (RPCSession session : sessionMap.values()) {
			if (destPrefix.length > 0 && !hasPrefix(session.getRemoteAddr(), destPrefix)) {
				continue;
			}
			RPCResponse rsp = new RPCResponse();
			// Id -1 marks the message as unsolicited, not tied to any request.
			rsp.setId(-1L);
			rsp.setException(null);
			rsp.setReturnObject(obj);
			RPCResponseSession rspSession = new RPCResponseSession();
			rspSession.setResponse(rsp);
			rspSession.setSession(session.getIoSession());
			// If the queue is full, addResponse throws and the loop stops, leaving the remaining
			// sessions without the message.
			responseQueue.addResponse(rspSession);
		}
	}

	private boolean hasPrefix(String addr, String[] destPrefix) {
		for (String prefix : destPrefix) {
			if (addr.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
