/*
 * Serializable bean of plain values describing one game session: its id and principal, user agent,
 * client address and port, creation, last-access and disconnect dates, connection state, three
 * counters, joined rooms and a text summary. It keeps no reference to the live session, so every
 * value stays as it was when its setter was called.
 */
package com.mibenia.sharp.gameserver.mbean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 游戏会话信息,供JMX读取
 */
public class SessionInfo implements Serializable {
	private static final long serialVersionUID = 7121104012675937945L;
	private String id;
	private String principal;
	private String userAgent;
	/**
	 * Date fields store the instance they are given, and getters return that same instance, not a
	 * copy.
	 */
	private Date lastAccessDate;
	private String remoteAddr;
	private String remoteHost;
	private int remotePort;
	private Date createDate;
	private Date disconnectDate;
	private boolean connected;
	/**
	 * These counters are plain longs, unlike the AtomicLong counters in RPCSession, so they change
	 * only through their setters.
	 */
	private long exceptionCount;
	private long receivePackageCount;
	private long sentPackageCount;
	/**
	 * Stores the list as given, so the caller, this object and every reader share one list.
	 */
	private List<String> joinedRooms;
	/**
	 * A free text field, returned exactly as it was set.
	 */
	private String sessionInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(Date lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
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

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getDisconnectDate() {
		return disconnectDate;
	}

	public void setDisconnectDate(Date disconnectDate) {
		this.disconnectDate = disconnectDate;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public long getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(long exceptionCount) {
		this.exceptionCount = exceptionCount;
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

	public List<String> getJoinedRooms() {
		return joinedRooms;
	}

	public void setJoinedRooms(List<String> joinedRooms) {
		this.joinedRooms = joinedRooms;
	}

	public String getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}
}
