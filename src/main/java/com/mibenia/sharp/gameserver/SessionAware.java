/*
 * Shared by GameContainer and GameRoom. Messages are addressed by service id, either to one
 * session or broadcast, optionally skipping one session id. Sessions can be blocked and unblocked
 * by id, and a string-keyed attribute map is kept. Work runs at a fixed rate through
 * ScheduledTask, or once after a delay, returning a ScheduledFuture.
 */
package com.mibenia.sharp.gameserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public interface SessionAware {
	
	public String getName();

	public void broadcastMessage(String serviceId, Object message);

	public void broadcastMessage(String serviceId, Object message,
			String excludeSessionId);

	public void sendMessage(String sessionId, String serviceId, Object message);

	public void blockSession(String sessionId);

	public void unblockSession(String sessionId);

	public Map<String, Object> getAttributes();
	
	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public Object removeAttribute(String key);
	
	public Map<String, Object> removeAllAttributes();
	
	public List<GameSession> getSessions();
	
	public int getSessionCount();
	
	public void addSession(GameSession session);
	
	public boolean containsSession(String sessionId);
	
	public void scheduleAtFixedRate(ScheduledTask task);

	public ScheduledFuture<?> scheduleWithDelay(Runnable runnable, long delay,
			TimeUnit unit);
}
