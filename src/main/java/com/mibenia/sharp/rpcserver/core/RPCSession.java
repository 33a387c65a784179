/*
 * Tracks one RPC client connection. Address details and the IoSession are set after construction.
 * The creation date is taken when the object is built, and three thread-safe counters track
 * packets received, packets sent and exceptions.
 */
package com.mibenia.sharp.rpcserver.core;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

/**
 * RPC客户端连接
 *
 */
public class RPCSession {
	private String id;
	private String remoteAddr;
	private String remoteHost;
	private int remotePort;
	private IoSession ioSession;
	/**
	 * Set at construction and has no setter.
	 */
	private Date createDate = new Date();
	/**
	 * AtomicLong, so increments from several threads are not lost. Each getter returns the value
	 * at the moment it is called.
	 */
	private AtomicLong receivePackageCount = new AtomicLong();
	private AtomicLong sentPackageCount = new AtomicLong();
	private AtomicLong exceptionCount = new AtomicLong();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public Date getCreateDate() {
		// Returns the same Date instance, not a copy.
		return createDate;
	}

	public long getReveicePackageCount() {
		return receivePackageCount.get();
	}

	public void incrementReceivePackageCount() {
		receivePackageCount.incrementAndGet();
	}

	public long getSentPackageCount() {
		return sentPackageCount.get();
	}

	public void incrementSentPackageCount() {
		sentPackageCount.incrementAndGet();
	}

	public long getExceptionCount() {
		return exceptionCount.get();
	}

	public void incrementExceptionCount() {
		exceptionCount.incrementAndGet();
	}
}
