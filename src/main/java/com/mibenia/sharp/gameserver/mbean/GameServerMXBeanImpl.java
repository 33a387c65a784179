/*
 * Exposes a running GameServer over JMX by forwarding each call to the server's container, request
 * dispatcher, response and push queues, or service manager. Read methods copy live rooms, sessions
 * and performance counters into RoomInfo, SessionInfo and PerformanceMonitorInfo values, and
 * render attribute values as strings through ObjectDumpUtil. Write methods clear queues,
 * invalidate a session or remove attributes, and the attribute-clearing ones return the dumped
 * values they remove. Every method except getVersion and getServerName dereferences gameServer, so
 * the instance must be built with the GameServer constructor. Lookups by id mostly return null for
 * an unknown id, while getSessionByRoom returns an empty array.
 */
package com.mibenia.sharp.gameserver.mbean;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.GameRoom;
import com.mibenia.sharp.gameserver.GameServer;
import com.mibenia.sharp.gameserver.GameSession;
import com.mibenia.sharp.gameserver.core.GameContainerImpl;
import com.mibenia.sharp.util.MethodInvokeCounter;
import com.mibenia.sharp.util.ObjectDumpUtil;
import com.mibenia.sharp.util.PerformanceMonitor;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * GameServerMXBeanImpl.
 * 
 * 具体Bean定义类，该类是JMX导出类。
 * 可以通过JConsole或者JMXAPI获取该类信息。
 * 
 */
public class GameServerMXBeanImpl implements GameServerMXBean {

	/**
	 * Used only by invalidateSession, to log each invalidation request at warn level.
	 */
	private static Logger logger = LoggerFactory.get(GameServerMXBeanImpl.class);
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private GameServer gameServer;
	
	/**
	 * GameServerMXBeanImpl.
	 */
	public GameServerMXBeanImpl(){		
	}
	
	/**
	 * 管理类构造方法
	 * @param gs 待管理GameServer
	 */
	public GameServerMXBeanImpl(GameServer gs){
		this.gameServer = gs;
	}
	
	
	public String getVersion(){
		return GameServer.VERSION;
	}
	
	public String getServerName(){
		return GameServer.SERVER_NAME;
	}	
	
	public List<String> getServiceList(){
		return gameServer.getServiceManager().getServiceNames();
	}
	
	public int getMaxSessionCount(){
		return gameServer.getContainer().getMaxSessionCount();
	}
		
	public int getPort(){
		return gameServer.getPort();
	}
	
	public int getIdleTime(){
		return gameServer.getIdleTime();
	}
	
	public boolean isEnableCompression(){
		return gameServer.isEnableCompression();
	}
	
	public boolean isEnableBlackList(){
		return gameServer.isEnableBlackList();
	}
	
	public int getMaxRequestQueueSize(){
		// The request queue's limit, current size and thread pool sizes come from the request
		// dispatcher, while the push and response queue values come from the server itself.
		return gameServer.getRequestDispatcher().getMaxRequestQueueSize();
	}
	
	public int getMaxPushQueueSize(){
		return gameServer.getMaxPushQueueSize();
	}
	
			
	public int getMaxResponseQueueSize(){
		return gameServer.getMaxResponseQueueSize();
	}
	
	public int getRequestQueueSize(){
		return gameServer.getRequestDispatcher().getRequestQueueSize();
	}
	
	public int getResponseQueueSize(){
		return gameServer.getResponseQueue().size();
	}
	
	public int getPushQueueSize(){
		return gameServer.getPushQueue().size();
	}
	
	public int getCorePoolSize(){
		return gameServer.getRequestDispatcher().getCorePoolSize();
	}
	
	public int getMaxPoolSize(){
		return gameServer.getRequestDispatcher().getMaxPoolSize();
	}
	
	public int getScheduleThreadPoolSize(){
		return gameServer.getScheduleThreadPoolSize();
	}
	
	public int getRoomCount(){
		return gameServer.getContainer().getRoomCount();
	}
	
	public int getDisConnIdleTime(){
		// Disconnected idle time is read from the container implementation class, so the container
		// must be a GameContainerImpl or this cast throws ClassCastException.
		GameContainerImpl impl= (GameContainerImpl)gameServer.getContainer();
		return impl.getDisConnIdleTime();
	}

	public RoomInfo[] getRooms(String prefix) {
		List<GameRoom>  rooms = gameServer.getContainer().getRooms();
		// Removes non-matching rooms from the list returned by the container through the iterator,
		// so getRoomInfo sees only the matches; for example, prefix "lobby" keeps "lobby1" and
		// drops "duel1". A null prefix throws NullPointerException as soon as any room exists.
		Iterator<GameRoom> ri = rooms.iterator();
		while(ri.hasNext()){
			if(!ri.next().getName().startsWith(prefix))
				ri.remove();
		}		
		return getRoomInfo(rooms);
	}

	/**
	 * Builds an array the same length as the list and fills it in list order with snapshots of
	 * each room's name, creation date, session count and auto-remove flag.
	 */
	private RoomInfo[] getRoomInfo(List<GameRoom> rooms) {
		RoomInfo ris[] = new RoomInfo[rooms.size()];
		int index = 0;
		for(GameRoom r : rooms){
			RoomInfo ri = new RoomInfo();
			ri.setName(r.getName());
			ri.setCreateDate(r.getCreateDate());
			ri.setSessionCount(r.getSessionCount());
			ri.setAutoRemoveDisconnectSession(r.isAutoRemoveDisconnectSession());			
			ris[index++] = ri;
		}
		return ris;
	}
	
	public RoomInfo[] getRooms(){
		List<GameRoom>  rooms = gameServer.getContainer().getRooms();
		return getRoomInfo(rooms);
	}
	
	public int getSessionCount(){
		return gameServer.getContainer().getSessionCount();
	}
	
	public SessionInfo[] getSessions(){
		List<GameSession>  sessions = gameServer.getContainer().getSessions();
		return getSessionInfo(sessions);
	}
	
	public int getDisConnectedIdleSessionCount(){
		return gameServer.getContainer().getDisConnectedIdleSessionCount();
	}
	
	public SessionInfo[] getDisConnectedIdleSessions(){
		List<GameSession>  sessions = gameServer.getContainer().getDisConnectedIdleSessions();
		return getSessionInfo(sessions);
		
	}

	/**
	 * Each result slot matches the session's position in the list, so callers see the same order
	 * the container returned.
	 */
	private SessionInfo[] getSessionInfo(List<GameSession> sessions) {
		SessionInfo infos[] = new SessionInfo[sessions.size()];
		int index = 0;		
		for(GameSession s : sessions){
			infos[index++] = getSessionInfo(s);
		}
		return infos;
	}

	/**
	 * Copies each session field into a new SessionInfo, so the JMX client gets a value object
	 * instead of the live GameSession.
	 */
	private SessionInfo getSessionInfo(GameSession s) {
		SessionInfo si = new SessionInfo();
		si.setId(s.getId());
		si.setPrincipal(s.getPrincipal());
		si.setUserAgent(s.getUserAgent());
		si.setLastAccessDate(s.getLastAccessDate());
		si.setRemoteAddr(s.getRemoteAddr());
		si.setRemoteHost(s.getRemoteHost());
		si.setRemotePort(s.getRemotePort());
		si.setCreateDate(s.getCreateDate());
		si.setDisconnectDate(s.getDisconnectDate());
		si.setConnected(s.isConnected());
		si.setExceptionCount(s.getExceptionCount());
		si.setReceivePackageCount(s.getReceivePackageCount());
		si.setSentPackageCount(s.getSentPackageCount());
		si.setJoinedRooms(s.getJoinedRooms());
		si.setSessionInfo(s.getSessionInfo());
		return si;
	}
	
	public SessionInfo[] getSessionByRoom(String id){
		GameRoom room = gameServer.getContainer().getRoom(id);
		// An unknown room yields an empty array rather than null, unlike the other lookups by id.
		if(room == null){
			return new SessionInfo[0];
		}
		return getSessionInfo(room.getSessions());		
	}
	
	
	public void clearPushQueue(){
		gameServer.getPushQueue().clear();
	}
	
	public void clearRequestQueue(){
		gameServer.getRequestDispatcher().clearRequestQueue();
	}
	
	public void clearResponseQueue(){
		gameServer.getResponseQueue().clear();
	}
	
	public boolean invalidateSession(String sessionId) {
		// Logging happens before the lookup, so attempts with unknown ids are recorded too.
		logger.warn("invalidate session:" + sessionId);
		GameSession session = gameServer.getContainer().getSessionById(sessionId);
		if(session != null){
			// Returns true only when a session with that id existed and was invalidated.
			session.invalidate();
			return true;
		}else{
			return false;
		}
	}
	
	public PerformanceMonitorInfo getPerformanceMonitor(){
		return new PerformanceMonitorInfo(gameServer.getServiceManager().getPerformanceMonitor());
	}
	
	/**
	 * Builds a new map keyed by method name, converting each MethodInvokeCounter; with no recorded
	 * methods the result is empty.
	 */
	public Map<String,PerformanceMonitorInfo> getAllPerformanceMonitors(){
		
		PerformanceMonitor mon = gameServer.getServiceManager().getPerformanceMonitor();
		Map<String, MethodInvokeCounter> map = mon.getMethodInvokeMap();
		Map<String,PerformanceMonitorInfo> infoMap = new HashMap<String,PerformanceMonitorInfo>();
		for(Map.Entry<String, MethodInvokeCounter> e : map.entrySet()){			
			infoMap.put(e.getKey(),new PerformanceMonitorInfo(e.getValue()));
		}		
		return infoMap;
	}
	
	public PerformanceMonitorInfo getPerformanceMonitor(String methodName){
		PerformanceMonitor mon = gameServer.getServiceManager().getPerformanceMonitor();
		MethodInvokeCounter mc = mon.getMethodInvokeCounter(methodName);
		// A method name with no counter returns null instead of an empty monitor.
		if(mc == null) return null;
		else
			return new PerformanceMonitorInfo(mc);
	}
	
	public long getDroppedRequestCount(){
		// Dropped requests are the dispatcher's rejected-request count.
		return gameServer.getRequestDispatcher().getRejectedRequestCount();
	}
	
	public long getRequestCount(){
		return gameServer.getRequestDispatcher().getTotalRequestCount();
	}
	
	public long getResponseCount(){
		return gameServer.getResponseQueue().getResponseCount();
	}
	
	
	public Map<String, String> getRoomAttribute(String roomId){
		GameRoom room = gameServer.getContainer().getRoom(roomId);
		// Null means the room was not found, which keeps it distinct from an empty map for a room
		// with no attributes.
		if(room == null){		
			return null;
		}
		return getAttributes(room.getAttributes());
	}

	/**
	 * Builds a separate String map, so editing the result does not touch the attributes; null
	 * values become the text "null" and others become ObjectDumpUtil.dumpInColumn output.
	 */
	private Map<String, String> getAttributes(Map<String, Object> m) {
		
		Map<String,String> attrMap = new HashMap<String,String>();
		for(Map.Entry<String,Object> e : m.entrySet()){
			attrMap.put(e.getKey(),e.getValue() == null ? "null" : ObjectDumpUtil.dumpInColumn(e.getValue()));
		}
		return attrMap;
	}
	
	public Map<String, String> getSessionAttribute(String sessionId){
		GameSession session = gameServer.getContainer().getSessionById(sessionId);
		// Null signals an unknown session, as opposed to an empty map for a session without
		// attributes.
		if(session == null){
			return null;
		}
		return getAttributes(session.getAttributes());
		
		
	}
	
	public Map<String,String> clearRoomAttributes(String roomId){
		GameRoom room = gameServer.getContainer().getRoom(roomId);
		if(room == null){
			return null;
		}
		// The dump is taken before removeAllAttributes, so the returned map holds the values that
		// were just cleared.
		Map<String, String> attr = getAttributes(room.getAttributes());
		room.removeAllAttributes();
		return attr;
	}
	
	public String clearRoomAttribute(String roomId, String attributeId){
		GameRoom room = gameServer.getContainer().getRoom(roomId);
		if(room == null){
			return null;
		}	
		// The value is read before removal so it can still be dumped afterwards; a missing key or
		// a null value returns null and leaves the room untouched.
		Object v = room.getAttribute(attributeId);
		if(v == null) return null;
		room.removeAttribute(attributeId);
		return ObjectDumpUtil.dumpInColumn(v);
	}
		
	public Map<String,String> clearSessionAttributes(String sessionId){
		GameSession session = gameServer.getContainer().getSessionById(sessionId);
		if(session == null){
			return null;
		}
		// Snapshot first, then clear, as in clearRoomAttributes.
		Map<String, String> attr = getAttributes(session.getAttributes());
		session.removeAllAttributes();
		return attr;
	}
	
	public String clearSessionAttribute(String sessionId,String attributeId){
		GameSession session = gameServer.getContainer().getSessionById(sessionId);
		if(session == null){
			return null;
		}		
		// A missing or null attribute returns null without calling removeAttribute.
		Object v = session.getAttribute(attributeId);
		if(v == null) return null;
		
		session.removeAttribute(attributeId);
		return ObjectDumpUtil.dumpInColumn(v);
	}

	public SessionInfo getSession(String sessionId) {
		GameSession session = gameServer.getContainer().getSessionById(sessionId);
		// Unknown session id returns null; otherwise a one-session snapshot built the same way as
		// the array methods.
		if(session == null){
			return null;
		}
		return getSessionInfo(session);
	}

}
