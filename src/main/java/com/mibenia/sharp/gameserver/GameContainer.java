/*
 * Top-level session holder. On top of SessionAware it manages named rooms and finds sessions by id
 * or principal. It also reports disconnected idle sessions and the session cap, and accepts
 * lifecycle listeners and the authentication callback.
 */
package com.mibenia.sharp.gameserver;

import java.util.List;

public interface GameContainer extends SessionAware {

	public void addSessionLifecycleListener(SessionLifecycleListener listener);

	public void removeSessionLifecycleListener(SessionLifecycleListener listener);


	public GameRoom createRoom(String roomName);
	

	public GameRoom getRoom(String roomName);

	public List<GameRoom> getRooms();

	public int getRoomCount();

	public int getMaxSessionCount();

	public GameSession getSessionById(String sessionId);

	GameSession getSessionByPrincipal(String principal);

	public List<GameSession> getDisConnectedIdleSessions();


	public int getDisConnectedIdleSessionCount();
	
	public void setAuthCallback(AuthCallback authCallback);
}
