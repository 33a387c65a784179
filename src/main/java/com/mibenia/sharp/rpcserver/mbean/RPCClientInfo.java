/*
 * Serializable snapshot of one RPC client connection. It has the same address, counter and
 * creation-date values as RPCSession, held as plain fields, with no IoSession or atomic counters,
 * so it can be handed to a JMX reader.
 */
package com.mibenia.sharp.rpcserver.mbean;

import java.io.Serializable;
import java.util.Date;

/**
 * RPC客户端连接信息
 *
 */
public class RPCClientInfo implements Serializable {
	private static final long serialVersionUID = -7432180741569301322L;

	/**
	 * A String id, the same type as RPCSession.getId.
	 */
	private String sessionId;
	private String remoteAddr;
	private String remoteHost;
	private int remotePort;
	/**
	 * Plain longs: these hold values from the moment they were set and do not follow later changes
	 * to the connection's counters.
	 */
	private long receivePackageCount;
	private long sentPackageCount;
	private long exceptionCount;
	/**
	 * Stored and returned as the same Date instance.
	 */
	private Date createDate;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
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

	public long getReceivePackageCount() {
		return receivePackageCount;
	}

	public void setReceivePackageCount(long receivePackageCount) {
		this.receivePackageCount = receivePackageCount;
	}

	public long getSentPackageCount() {
		return sentPackageCount;
	}

	public void setSentPackageCount(long sentPackageCount) {
		this.sentPackageCount = sentPackageCount;
	}

	public long getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(long exceptionCount) {
		this.exceptionCount = exceptionCount;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
