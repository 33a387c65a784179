/*
 * Client side of one MINA socket connection. The constructor builds a connector whose filter chain
 * serializes Java objects through the given class loader and whose handler feeds an RPCQueue.
 * connect must succeed before sendRequest or sendRequestAsync; both check the session first and
 * then hand the request to the queue. When the handler reports the session closed, a background
 * thread asks the queue to release that session's pending calls, and dispose stops both the
 * connector and the queue threads.
 */
package com.mibenia.sharp.rpcserver.client;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;
import com.mibenia.sharp.rpcserver.core.RPCException;

import java.net.InetSocketAddress;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ClientConnector {
	private static Logger logger = LoggerFactory.get(ClientConnector.class);

	private IoSession session;

	private NioSocketConnector connector;

	private RPCQueue queue;

	private ClassLoader classLoader;

	private int port;

	private String host;

	private RPCClient client;

	// 默认接收的最大的序列化对象为5M
	private static final int DEFAULT_DECODER_MAX_OBJ_SIZE = 5242880;

	private void init() {
		connector = new NioSocketConnector();
		logger.info("init codec using classloader:" + classLoader);
		// Decoded objects are resolved through this class loader, so response classes must be
		// visible to it.
		ObjectSerializationCodecFactory objFactory = new ObjectSerializationCodecFactory(classLoader);

		// 设置单个对象大小
		objFactory.setDecoderMaxObjectSize(DEFAULT_DECODER_MAX_OBJ_SIZE);
		logger.info("decoder max object size:" + objFactory.getDecoderMaxObjectSize());

		IoFilter codecFilter = new ProtocolCodecFilter(objFactory);
		connector.getFilterChain().addLast("codec", codecFilter);
		// The handler keeps a reference to this connector, so sessionClosed callbacks come back
		// here.
		connector.setHandler(new RPCClientHandler(this, queue, client));
	}

	public ClientConnector(String host, int port, RPCQueue queue, RPCClient client, ClassLoader cl) {
		this.host = host;
		this.port = port;
		this.queue = queue;
		this.client = client;
		this.classLoader = cl;

		init();
	}

	public ClientConnector(String host, int port, RPCQueue queue, RPCClient client) {
		// Defaults to the calling thread's context class loader.
		this(host, port, queue, client, Thread.currentThread().getContextClassLoader());
	}

	public void connect() throws ConnectionException {
		try {
			logger.debug("connect to " + host + ":" + port);
			ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
			// Blocks until the attempt ends. Any exception from connecting or from fetching the
			// session is wrapped in ConnectionException.
			future.awaitUninterruptibly();
			this.session = future.getSession();
		} catch (Exception e) {
			// connect fail.
			throw new ConnectionException("can not connect to server." + host + ":" + port + "/" + e.getMessage(), e);
		}
	}

	public boolean isConnected() {
		if (session == null)
			return false;

		return session.isConnected();
	}

	
	public RPCResponse sendRequest(RPCRequest req) throws RPCException, ConnectionException {
		if (!isConnected())
			throw new ConnectionException("session not connected.");

		return queue.sendRequest(req, session);
	}
	
	
	public void sendRequestAsync(RPCRequest req) throws RPCException, ConnectionException {
		if (!isConnected())
			throw new ConnectionException("session not connected.");

		queue.sendRequestAsync(req, session);
	}

	public void disConnect() {
		logger.debug("disConnect");
		// Requires a prior successful connect. Passing true closes the session immediately,
		// without flushing pending writes.
		session.close(true);
	}

	/**
	 * 关闭连接器和请求队列
	 */
	public void dispose() {
		connector.dispose();
		queue.stop();
	}

	protected void sessionClosed(final IoSession session) {
		// Runs on its own thread because clearQueue polls every 500 ms until this session's
		// received responses are consumed. Running it inline would block whoever delivered this
		// callback.
		Thread sessionCloseCleanThread = new Thread("sessionCloseCleanThread") {

			@Override
			public void run() {
				queue.clearQueue(session);
			}

		};

		sessionCloseCleanThread.start();
	}
}
