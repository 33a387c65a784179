/*
 * Shared session table, attribute map and push path for a holder of game sessions. Sessions are
 * kept by id. sendMessage and broadcastMessage both route through push, which skips blocked or
 * disconnected sessions and queues a GamePushImpl on the PushQueue given to the constructor.
 * Sessions are removed through the protected removeSessionInternal, which also clears their block
 * flag. Repeating tasks run on the shared ScheduleTaskExectutor pool, wrapped so that a thrown
 * error is logged.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.GameSession;
import com.mibenia.sharp.gameserver.ScheduledTask;
import com.mibenia.sharp.gameserver.SessionAware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.IoSession;

/**
 * GameContainerImpl 和 GameRoomImpl 共用的部分:session表、属性、
 * 通过PushQueue推送消息、屏蔽session的推送、定时任务 <br>
 */
public abstract class AbstractSessionAware implements SessionAware {
	private static Logger logger = LoggerFactory.get(AbstractSessionAware.class);
	private Map<String, GameSession> sessionMap = new ConcurrentHashMap<String, GameSession>();
	private Map<String, Object> attributeMap = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Holds ids whose pushes are dropped. blockSession does not check sessionMap, so an id can be
	 * blocked before it is added.
	 */
	private Set<String> blockedSessionSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private PushQueue pushQueue;

	public AbstractSessionAware(PushQueue pushQueue) {
		this.pushQueue = pushQueue;
	}

	@Override
	public void addSession(GameSession session) {
		sessionMap.put(session.getId(), session);
	}

	public GameSession getSession(String sessionId) {
		return sessionMap.get(sessionId);
	}

	@Override
	public List<GameSession> getSessions() {
		// Returns a snapshot copy, so callers can iterate it while sessions are added or removed
		// concurrently.
		return new ArrayList<GameSession>(sessionMap.values());
	}

	@Override
	public int getSessionCount() {
		return sessionMap.size();
	}

	@Override
	public boolean containsSession(String sessionId) {
		return sessionMap.containsKey(sessionId);
	}

	/**
	 * Clears the block flag as well, so an id that is later added again starts unblocked. Returns
	 * null when the id was not present.
	 */
	protected GameSession removeSessionInternal(String sessionId) {
		blockedSessionSet.remove(sessionId);
		return sessionMap.remove(sessionId);
	}

	protected List<GameSession> removeAllSessionsInternal() {
		List<GameSession> list = new ArrayList<GameSession>();
		// Iterates a copy of the keys. If another thread removes an id first,
		// removeSessionInternal returns null and that id is skipped.
		for (String id : new ArrayList<String>(sessionMap.keySet())) {
			GameSession s = removeSessionInternal(id);
			if (s != null) {
				list.add(s);
			}
		}
		return list;
	}

	@Override
	public Map<String, Object> getAttributes() {
		// Copying a synchronizedMap iterates it, so the copy must hold the map's lock or a
		// concurrent put could throw ConcurrentModificationException.
		synchronized (attributeMap) {
			return new HashMap<String, Object>(attributeMap);
		}
	}

	@Override
	public Object getAttribute(String key) {
		return attributeMap.get(key);
	}

	@Override
	public void setAttribute(String key, Object value) {
		attributeMap.put(key, value);
	}

	@Override
	public Object removeAttribute(String key) {
		return attributeMap.remove(key);
	}

	@Override
	public Map<String, Object> removeAllAttributes() {
		// The copy and the clear run under one lock, so no attribute set between them is lost
		// without being returned.
		synchronized (attributeMap) {
			Map<String, Object> m = new HashMap<String, Object>(attributeMap);
			attributeMap.clear();
			return m;
		}
	}

	@Override
	public void sendMessage(String sessionId, String serviceId, Object message) {
		GameSession session = sessionMap.get(sessionId);
		// An unknown id is logged as a warning and the message is dropped instead of throwing.
		if (session == null) {
			logger.warn(getName() + " can not found session:" + sessionId);
			return;
		}
		push(session, serviceId, message);
	}

	@Override
	public void broadcastMessage(String serviceId, Object message) {
		broadcastMessage(serviceId, message, null);
	}

	@Override
	public void broadcastMessage(String serviceId, Object message, String excludeSessionId) {
		for (GameSession session : sessionMap.values()) {
			// With a null excludeSessionId, equals(null) is false, so every session gets the
			// message.
			if (!session.getId().equals(excludeSessionId)) {
				push(session, serviceId, message);
			}
		}
	}

	private void push(GameSession session, String serviceId, Object message) {
		// Because the block check is here, both direct sends and broadcasts honour blockSession.
		if (blockedSessionSet.contains(session.getId())) {
			return;
		}
		// Casts to GameSessionImpl to reach the connection, so any other GameSession
		// implementation would throw ClassCastException here. A null IoSession counts as
		// disconnected.
		IoSession ioSession = ((GameSessionImpl) session).getIoSession();
		if (ioSession == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("session disconnected,drop push:" + session.getId() + "/" + serviceId);
			}
			return;
		}
		GamePushImpl push = new GamePushImpl();
		push.setIoSession(ioSession);
		push.setServiceId(serviceId);
		push.setPayload(message);
		pushQueue.addPush(push);
	}

	/**
	 * 屏蔽session:不再向它推送sendMessage/broadcastMessage的消息
	 */
	@Override
	public void blockSession(String sessionId) {
		blockedSessionSet.add(sessionId);
	}

	@Override
	public void unblockSession(String sessionId) {
		blockedSessionSet.remove(sessionId);
	}

	@Override
	public void scheduleAtFixedRate(final ScheduledTask task) {
		// The future is stored on the task so that task.cancel() can stop this schedule.
		task.setFuture(ScheduleTaskExectutor.get().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					logger.error(getName() + " scheduled task:" + task + " " + e.getMessage(), e);
				}
			}
		}, task.getInitialDelay(), task.getPeriod(), task.getTimeUnit()));
	}

	@Override
	public ScheduledFuture<?> scheduleWithDelay(Runnable runnable, long delay, TimeUnit unit) {
		// Unlike scheduleAtFixedRate, the runnable is not wrapped, so anything it throws is
		// captured in the returned future instead of being logged.
		return ScheduleTaskExectutor.get().schedule(runnable, delay, unit);
	}
}
