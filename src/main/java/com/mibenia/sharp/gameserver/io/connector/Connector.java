/*
 * Builds and runs the MINA TCP acceptor that carries the game's line-based text protocol. A caller
 * constructs it, may change port, idle time, maximum line length, compression and blacklisting
 * through the setters, then calls start. start assembles the filter chain (blacklist, compression,
 * UTF-8 line codec) and hands each decoded line to a GameServerHandler. Every setter refuses
 * changes once start has created the acceptor, because the settings are read only while the chain
 * is built. stop unbinds and disposes the acceptor; blockClient and unBlockedClient work on the
 * blacklist filter at any time, but it only sees traffic if blacklisting was enabled before start.
 */
package com.mibenia.sharp.gameserver.io.connector;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.core.GameContainerImpl;
import com.mibenia.sharp.gameserver.core.GameRequestDispatcher;
import com.mibenia.sharp.gameserver.io.msg.MessageFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.compression.CompressionFilter;
import org.apache.mina.filter.firewall.BlacklistFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class Connector {
	private static Logger logger = LoggerFactory.get(Connector.class);
	private static final int DEFAULT_PORT = 9002;
	/**
	 * 800 * 1024 = 819200 characters per line, applied to both the encoder and the decoder in
	 * start.
	 */
	private static final int DEFAULT_MAX_MESSAGE_LENGTH = 800 * 1024;
	/**
	 * MINA session idle times are in seconds: 15 * 60 = 900 seconds, i.e. fifteen minutes.
	 */
	private static final int DEFAULT_IDLE_TIME = 15 * 60;
	private int port;
	private NioSocketAcceptor acceptor;
	private MessageFactory messageFactory;
	private GameContainerImpl container;
	private boolean isEnableCompression;
	private boolean isEnableBlackList;
	private int maxMessageLength;
	private BlacklistFilter blacklistFilter;
	private int idleTime;
	private GameRequestDispatcher requestDispatcher;

	public Connector(GameContainerImpl container,
			GameRequestDispatcher requestDispatcher,
			MessageFactory messageFactory) {
		this(container, requestDispatcher, messageFactory, DEFAULT_PORT);
	}

	public Connector(GameContainerImpl container,
			GameRequestDispatcher requestDispatcher,
			MessageFactory messageFactory, int port) {
		this.port = port;
		this.messageFactory = messageFactory;
		this.container = container;
		this.requestDispatcher = requestDispatcher;
		this.maxMessageLength = DEFAULT_MAX_MESSAGE_LENGTH;
		this.isEnableCompression = false;
		this.isEnableBlackList = false;
		this.idleTime = DEFAULT_IDLE_TIME;
		// Created even when blacklisting is off, so block and unblock calls always have a filter
		// to act on, and addresses blocked before start apply once the filter is installed.
		this.blacklistFilter = new BlacklistFilter();
	}

	public void start() throws IOException {
		logger.debug("Start connector");
		// One NIO processor per CPU core plus one; on a 4-core machine that is 5 processors.
		acceptor = new NioSocketAcceptor(Runtime.getRuntime()
				.availableProcessors() + 1);
		acceptor.setReuseAddress(true);
		acceptor.setBacklog(100);
		acceptor.getSessionConfig().setReuseAddress(true);
		// Compression is also added with addFirst afterwards, so with both enabled the final order
		// is compress, blacklist, codec.
		if (isEnableBlackList) {
			acceptor.getFilterChain().addFirst("blacklist", blacklistFilter);
		}

		if (isEnableCompression) {
			acceptor.getFilterChain().addFirst("compress",
					new CompressionFilter() {
						// ResponseThread, PushThread and others write to one session at once: deflate and queue in one order
						public void filterWrite(NextFilter nextFilter, IoSession session, WriteRequest writeRequest) throws Exception {
							synchronized (session) {
								super.filterWrite(nextFilter, session, writeRequest);
							}
						}
					});
		}
		// Each message is one UTF-8 text line: the codec splits incoming bytes at line delimiters,
		// appends a delimiter to outgoing strings, and fails on lines longer than
		// maxMessageLength.
		TextLineCodecFactory factory = new TextLineCodecFactory(
				Charset.forName("UTF-8"));
		factory.setEncoderMaxLineLength(maxMessageLength);
		factory.setDecoderMaxLineLength(maxMessageLength);
		acceptor.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(factory));
		acceptor.setHandler(new GameServerHandler(container, requestDispatcher,
				messageFactory));
		acceptor.getSessionConfig().setReuseAddress(true);
		// Reader and writer idle events both fire after idleTime seconds;
		// GameServerHandler.sessionIdle then closes the connection.
		acceptor.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE,
				idleTime);
		acceptor.getSessionConfig().setIdleTime(IdleStatus.WRITER_IDLE,
				idleTime);
		// Binding comes last, so no connection is accepted before the filter chain and handler are
		// in place.
		acceptor.bind(new InetSocketAddress(port));
	}

	public boolean isEnableCompression() {
		return isEnableCompression;
	}

	public void setEnableCompression(boolean isEnableCompression) {
		checkState();
		this.isEnableCompression = isEnableCompression;
	}

	public boolean isEnableBlackList() {
		return isEnableBlackList;
	}

	public void setEnableBlackList(boolean isEnableBlackList) {
		checkState();
		this.isEnableBlackList = isEnableBlackList;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		checkState();
		this.port = port;
	}

	/**
	 * Does nothing if start was never called; the acceptor field stays set afterwards, so the
	 * setters keep refusing changes after stop.
	 */
	public void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose();
			logger.info("unbind port:" + port);
		}
	}

	/**
	 * Blocked addresses are refused only if blacklisting was enabled before start, since otherwise
	 * the filter is not in the chain.
	 */
	public void blockClient(InetAddress address) {
		blacklistFilter.block(address);
	}

	public void unBlockedClient(InetAddress address) {
		blacklistFilter.unblock(address);
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		checkState();
		this.idleTime = idleTime;
	}

	public int getMaxMessageLength() {
		return maxMessageLength;
	}

	public void setMaxMessageLength(int maxMessageLength) {
		checkState();
		this.maxMessageLength = maxMessageLength;
	}

	/**
	 * acceptor is non-null once start has run, so its presence marks the connector as started.
	 */
	private void checkState() {
		if (acceptor != null) {
			throw new IllegalArgumentException("Connector already started.");
		}
	}
}
