/*
 * A named SessionAware group tied to one GameContainer. Sessions are added by id and removed one
 * at a time or all together, and removal returns the sessions taken out. The room also keeps its
 * creation date.
 */
package com.mibenia.sharp.gameserver;

import java.util.Date;
import java.util.List;

/**
 * 游戏房间
 */
public interface GameRoom extends SessionAware{
	
    @Override
    String getName();
	
	public void addSession(String sessionId);

	public GameSession removeSession(String sessionId);
	
	public List<GameSession> removeAllSessions();
	
	public GameContainer getContainer();

	public void destroy();
	
	public Date getCreateDate();
	
	/**
	 * 自动删除disconnect的session
	 * 
	 * @param autoRemoveDisconnectSession
	 */
	void setAutoRemoveDisconnectSession(boolean autoRemoveDisconnectSession);

	boolean isAutoRemoveDisconnectSession();
}
