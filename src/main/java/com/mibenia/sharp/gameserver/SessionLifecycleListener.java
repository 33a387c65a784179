/*
 * Six session events. Only sessionOpened receives a SessionChannal; the others receive a
 * GameSession.
 */
package com.mibenia.sharp.gameserver;

public interface SessionLifecycleListener {
	void sessionOpened(SessionChannal sc);
	void sessionCreated(GameSession session);
	void sessionDestroyed(GameSession session);
	void sessionIdle(GameSession session);
	void sessionReConnected(GameSession session);
	void sessionDisConnected(GameSession session);
}
