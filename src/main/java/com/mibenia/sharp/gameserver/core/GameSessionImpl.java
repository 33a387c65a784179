/*
 * Holds the server-side state of one client connection: the MINA IoSession it writes through, a
 * string-keyed attribute map, remote address details, joined rooms, timestamps and atomic traffic
 * counters. Connection state changes through setConnected and invalidate, and both drop the
 * IoSession reference. invalidate also closes the IoSession and clears isValidate, so a later
 * setConnected(true) restores isConnected but leaves the session invalid. Attribute writes and
 * removals refresh lastAccessDate, as does lastAccess(). The one optional SessionLifecycleListener
 * is notified only when fireSessionDestroyed is called explicitly.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.GameSession;
import com.mibenia.sharp.gameserver.SessionLifecycleListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

public class GameSessionImpl implements GameSession {

	private static Logger logger = LoggerFactory.get(GameSessionImpl.class);

	private String randomKey;
	private IoSession ioSession;
	private Map<String, Object> attributeMap = new HashMap<String, Object>();
	private String id;
	private String sessionInfo;
	private String userAgent;
	private Date createDate;
	/**
	 * Set at construction, so it is non-null before any access, unlike createDate, which stays
	 * null until setCreateDate is called.
	 */
	private Date lastAccessDate = new Date();
	/**
	 * Null while connected, and set only by setConnected(false).
	 */
	private Date disconnectDate;
	private String principal;
	private boolean isValidate = true;
	private boolean isConnected;
	private String remoteHost;
	private int remotePort;
	private String remoteAddr;

	/**
	 * Created as a TreeSet in the constructor, so room ids are held once each and iterate in
	 * natural string order.
	 */
	private Set<String> joinedRoomSet;

	/**
	 * Counters are atomic so that worker, push and response threads can bump them without locking.
	 */
	private AtomicLong sentPackageCount = new AtomicLong();
	private AtomicLong receivePackageCount = new AtomicLong();
	private AtomicLong exceptionCount = new AtomicLong();

	private SessionLifecycleListener lifecycleListener;

	public GameSessionImpl() {
		isConnected = true;
		joinedRoomSet = new TreeSet<String>();
	}

	public String getRandomKey() {
		return randomKey;
	}

	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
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

	public Object getAttribute(String key) {
		return attributeMap.get(key);
	}

	/**
	 * Copies before clearing, so the caller owns the returned map. This does not touch
	 * lastAccessDate.
	 */
	public Map<String, Object> removeAllAttributes() {
		Map<String, Object> removed = new HashMap<String, Object>(attributeMap);
		attributeMap.clear();
		return removed;
	}

	/**
	 * The null check only logs and does not return. Joining a room that is already in the set
	 * leaves it unchanged.
	 */
	public void joinRoom(String roomId) {
		if (roomId == null) {
			logger.warn("join room null roomId." + toString());
		}
		joinedRoomSet.add(roomId);
	}

	/**
	 * Removing a room that was never joined is a no-op.
	 */
	public void leaveRoom(String roomId) {
		if (roomId == null) {
			logger.warn("leave room null roomId." + toString());
		}
		joinedRoomSet.remove(roomId);
	}

	/**
	 * Returns the live set, so changes made by the caller change the session. getJoinedRooms
	 * returns a copy instead.
	 */
	public Set<String> getJoinedRoomSet() {
		return joinedRoomSet;
	}

	/**
	 * The set passed in replaces the TreeSet, so its own ordering and duplicate rules apply from
	 * then on.
	 */
	public void setJoinedRoomSet(Set<String> joinedRoomSet) {
		this.joinedRoomSet = joinedRoomSet;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * Passing false drops the IoSession and stamps disconnectDate. Passing true only clears
	 * disconnectDate and does not bring back an IoSession, which must be set again through
	 * setIoSession.
	 */
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
		if (!isConnected) {
			ioSession = null;
			this.disconnectDate = new Date();
		} else {
			this.disconnectDate = null;
		}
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

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void invalidate() {
		logger.info("session:" + getId() + " invalidate.");
		this.isValidate = false;
		this.isConnected = false;
		if (ioSession != null) {
			// MINA's close(false) lets writes already queued on the connection flush before it
			// closes.
			this.ioSession.close(false);
		}
		this.ioSession = null;
	}

	public Object removeAttribute(String key) {
		lastAccessDate = new Date();
		return attributeMap.remove(key);
	}

	/**
	 * Returns a copy, and reads through getAttribute or this method do not update lastAccessDate.
	 */
	public Map<String, Object> getAttributes() {
		return new HashMap<String, Object>(attributeMap);
	}

	public void setAttribute(String key, Object obj) {
		lastAccessDate = new Date();
		attributeMap.put(key, obj);
	}

	public Date getLastAccessDate() {
		return lastAccessDate;
	}

	public boolean isValidate() {
		return isValidate;
	}

	public void setValidate(boolean isvalidate) {
		this.isValidate = isvalidate;
	}

	public void removeSessionLifecycleListener() {
		this.lifecycleListener = null;
	}

	public void setSessionLifecycleListener(SessionLifecycleListener listener) {
		this.lifecycleListener = listener;
	}

	/**
	 * Does nothing when no listener is set or after removeSessionLifecycleListener.
	 */
	public void fireSessionDestroyed() {
		if (lifecycleListener != null) {
			lifecycleListener.sessionDestroyed(this);
		}
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public long getExceptionCount() {
		return exceptionCount.get();
	}

	public long getReceivePackageCount() {
		return receivePackageCount.get();
	}

	public long getSentPackageCount() {
		return sentPackageCount.get();
	}

	/**
	 * At Long.MAX_VALUE the counter is reset to 0 and then incremented, so the next value is 1
	 * rather than Long.MIN_VALUE. The two increment methods below follow the same rule.
	 */
	public void incrementExceptionCount() {
		if (this.exceptionCount.longValue() == Long.MAX_VALUE) {
			this.exceptionCount.set(0);
		}
		this.exceptionCount.incrementAndGet();
	}

	public void lastAccess() {
		this.lastAccessDate = new Date();
	}

	public void incrementSentPackageCount() {
		if (this.sentPackageCount.longValue() == Long.MAX_VALUE) {
			this.sentPackageCount.set(0);
		}
		this.sentPackageCount.incrementAndGet();
	}

	public void incrementReceivePackageCount() {
		if (this.receivePackageCount.longValue() == Long.MAX_VALUE) {
			this.receivePackageCount.set(0);
		}

		this.receivePackageCount.incrementAndGet();
	}

	/**
	 * Returns a sorted, detached copy of the joined rooms.
	 */
	public List<String> getJoinedRooms() {
		return new ArrayList<String>(joinedRoomSet);
	}

	public String getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	/**
	 * Includes the attribute map and room set, and joinRoom and leaveRoom use this text in their
	 * warnings.
	 */
	public String toString() {
		return "GameSessionImpl [ioSession=" + ioSession + ", attributeMap=" + attributeMap + ", id=" + id + ", userAgent=" + userAgent + ", createDate=" + createDate + ", lastAccessDate=" + lastAccessDate + ", disconnectDate=" + disconnectDate + ", principal="
				+ principal + ", isValidate=" + isValidate + ", isConnected=" + isConnected + ", remoteHost=" + remoteHost + ", remotePort=" + remotePort + ", remoteAddr=" + remoteAddr + ", joinedRoomSet=" + joinedRoomSet + ", sentPackageCount=" + sentPackageCount
				+ ", receivePackageCount=" + receivePackageCount + ", exceptionCount=" + exceptionCount + ", lifecycleListener=" + lifecycleListener + "]";
	}

}
