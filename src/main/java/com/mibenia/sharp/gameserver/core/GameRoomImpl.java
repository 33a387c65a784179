/*
 * Keeps a named group of sessions on top of AbstractSessionAware, looks sessions up through its
 * GameContainerImpl and keeps each session's own list of joined rooms in step. Adding a session
 * records the room name on it, removing one or all removes that name, and destroy empties the room
 * before unregistering it from the container. autoRemoveDisconnectSession is false by default and
 * is read by the container when a session disconnects.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.GameContainer;
import com.mibenia.sharp.gameserver.GameRoom;
import com.mibenia.sharp.gameserver.GameSession;

import java.util.Date;
import java.util.List;

public class GameRoomImpl extends AbstractSessionAware implements GameRoom {
	private static Logger logger = LoggerFactory.get(GameRoomImpl.class);
	private String name;
	private GameContainerImpl container;
	private Date createDate;
	/**
	 * When true, GameContainerImpl.fireSessionDisconnected removes a disconnected session from
	 * this room.
	 */
	private boolean autoRemoveDisconnectSession;
	
	public GameRoomImpl(String name, PushQueue pushQueue, GameContainerImpl container){
		super(pushQueue);
		this.name = name;
		this.container = container;
		createDate = new Date();
		autoRemoveDisconnectSession = false;
	}
	
	@Override
	public boolean isAutoRemoveDisconnectSession() {
		return autoRemoveDisconnectSession;
	}


	@Override
	public void setAutoRemoveDisconnectSession(
			boolean autoRemoveDisconnectSession) {
		this.autoRemoveDisconnectSession = autoRemoveDisconnectSession;
	}


	@Override
	public Date getCreateDate() {
		return createDate;
	}
	
	
	
	@Override
	public String getName(){
		return name;
	}
	
	@Override
	public GameContainer getContainer(){
		return container;
	}
	
	
	@Override
	public void addSession(String sessionId){
		// The id is resolved through the container; an unknown id only logs a warning and the room
		// is unchanged.
		GameSessionImpl session = (GameSessionImpl) container.getSessionById(sessionId);
		if(session != null){
			session.joinRoom(getName());
			super.addSession(session);
		}else{
			logger.warn("can not found session:"+sessionId);
		}
		
	}

	@Override
	public void addSession(GameSession session){
		super.addSession(session);
		((GameSessionImpl)session).joinRoom(getName());
	}

	@Override
	public void destroy() {
		logger.info("destroy game room:"+getName());
		// Sessions are removed first so each leaves the room, then the container drops the room by
		// name.
		removeAllSessions();
		container.removeRoom(getName());
	}
	
	@Override
	public GameSession removeSession(String sessionId){		
		// Returns null for an id that is not in the room, and no session is touched.
		GameSessionImpl session = (GameSessionImpl) removeSessionInternal(sessionId);
		if(session != null && getName() != null){
			session.leaveRoom(getName());
		}
		return session;
	}



	@Override
	public List<GameSession> removeAllSessions(){
		List<GameSession> sessionList = removeAllSessionsInternal();
		for(GameSession session : sessionList){
			// Each removed session leaves this room, so it no longer lists the room among its
			// joined rooms.
			if(getName() != null){
				((GameSessionImpl) session).leaveRoom(getName());
			}
		}
		return sessionList;
	}



	@Override
	public String toString() {
		return "GameRoomImpl [name=" + name + ", createDate=" + createDate
				+ ", autoRemoveDisconnectSession=" + autoRemoveDisconnectSession
				+ "]";
	}
	
}
