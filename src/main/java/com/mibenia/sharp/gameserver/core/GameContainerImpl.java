/*
 * Authenticates new connections on a fixed pool of ten worker threads, turns each successful login
 * into a session registered by id and by principal, and keeps game rooms by name. auth queues
 * auth0, which builds an AuthContextImpl from the request and socket address and runs
 * authInternal: first a capacity check, then the AuthCallback. On success, authSuccess builds a
 * GameSessionImpl and passes it to fireSessionCreated, and the outcome is written back on the
 * socket as a control response. fireSessionCreated either moves an existing session for the same
 * principal onto the new socket or registers the new one, limited by maxSessionCount. Disconnected
 * sessions wait in disConnSessionMap until a single scheduled thread destroys those idle for
 * longer than disConnIdleTime seconds.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.LogUncaughtExceptionHandler;
import com.mibenia.sharp.container.biz.BizException;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.AuthCallback;
import com.mibenia.sharp.gameserver.AuthContext;
import com.mibenia.sharp.gameserver.GameContainer;
import com.mibenia.sharp.gameserver.GameRoom;
import com.mibenia.sharp.gameserver.GameSession;
import com.mibenia.sharp.gameserver.SessionChannal;
import com.mibenia.sharp.gameserver.SessionLifecycleListener;
import com.mibenia.sharp.gameserver.TooManySessionsException;
import com.mibenia.sharp.gameserver.io.msg.AuthCtrlResponseMessage;
import com.mibenia.sharp.gameserver.io.msg.MessageFactory;
import com.mibenia.sharp.gameserver.io.msg.ResponseMessage;
import com.mibenia.sharp.gameserver.io.msg.SessionResponseMessage;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

public class GameContainerImpl extends AbstractSessionAware implements GameContainer {
	private static Logger 										logger 				= LoggerFactory.get(GameContainerImpl.class);
	/**
	 * Maps each principal to its session, so a second login by the same principal finds and reuses
	 * that session; fireSessionCreated adds entries and removeSession drops them.
	 */
	private Map<String, GameSessionImpl>						principalSessionMap	= new ConcurrentHashMap<String, GameSessionImpl>();
	private Map<String, GameRoomImpl>							gameRoomMap			= new ConcurrentHashMap<String, GameRoomImpl>();
	private PushQueue											pushQueue;
	
	/**
	 * In seconds; used both as the idle limit for disconnected sessions and as the initial delay
	 * and period of the idle checker.
	 */
	private final static int									DEFAULT_IDLE_TIME	= 5 * 60;				
	private int													disConnIdleTime;
	
	/**
	 * 65535 sessions unless setMaxSessionCount changes it.
	 */
	private final static int									DEFAULT_MAX_SESSION_COUNT	= 0xffff; 
	private int													maxSessionCount;
	
	/**
	 * Sessions that have disconnected but are not yet destroyed, keyed by session id; filled by
	 * fireSessionDisconnected, drained by a reconnect in fireSessionCreated and by
	 * checkOneSession.
	 */
	private Map<String, GameSession>							disConnSessionMap;
	private ScheduledExecutorService 							executorService;
	/**
	 * Non-null only while the idle checker is scheduled; start and stop use it to reject a second
	 * start or a stop without a start.
	 */
	private ScheduledFuture<?>									disConnCheckScheduledFuture;
	private final static int									DEFAULT_AUTH_THREAD_POOL_SIZE	=	10;
	
	
	private AuthCallback 										authCallback;
	/**
	 * Incremented before each use, so the first session id handed out is "1".
	 */
	private AtomicLong											sessionId;
	private ExecutorService										authThreadPool;
	private List<SessionLifecycleListener>						lifecycleListeners = Collections.synchronizedList(new ArrayList<SessionLifecycleListener>());
	private MessageFactory										messageFactory;
	
	public GameContainerImpl(PushQueue pushQueue, MessageFactory messageFactory) {
		super(pushQueue);
		this.pushQueue = pushQueue;
		disConnSessionMap = new ConcurrentHashMap<String, GameSession>();
		// A single thread runs the idle checks, so two checks never run at the same time.
		executorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			AtomicInteger count = new AtomicInteger();
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "DisConnSessionChecker-"+count.incrementAndGet());
				t.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
				return t;
			}});
		disConnIdleTime = DEFAULT_IDLE_TIME;
		this.messageFactory = messageFactory;
		maxSessionCount = DEFAULT_MAX_SESSION_COUNT;
		sessionId 		= new AtomicLong();
		// Authentication, including the AuthCallback, runs on these ten threads; further requests
		// wait in the fixed pool's unbounded queue.
		authThreadPool  = Executors.newFixedThreadPool(DEFAULT_AUTH_THREAD_POOL_SIZE, new ThreadFactory() {
			private AtomicInteger 	threadCount = new AtomicInteger();
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r,"AuthWorker-"+threadCount.incrementAndGet());
				t.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
				return t;
			}});
	}

	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getName()
	 */
	@Override
	public String getName(){
		return "Container";
	}
	
	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getSessionById(java.lang.String)
	 */
	@Override
	public GameSession getSessionById(String sessionId){
		return getSession(sessionId);
	}
	
	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getSessionByPrincipal(java.lang.String)
	 */
	@Override
	public GameSession getSessionByPrincipal(String principal){
		return principalSessionMap.get(principal);
	}
	
	/**
	 * Removes by id through the inherited removeSessionInternal, then drops the principal entry so
	 * a later login by that principal creates a new session; returns null for an unknown id.
	 */
	public GameSession removeSession(String id){
		GameSessionImpl session =  (GameSessionImpl) removeSessionInternal(id);
		if(session!=null && session.getPrincipal()!= null){
			principalSessionMap.remove(session.getPrincipal());
		}
		return session;
	}

	
	

	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#createRoom(java.lang.String)
	 */
	@Override
	public GameRoom createRoom(String name){
		// Room names are unique; a name that is already used throws instead of replacing the
		// existing room.
		if(gameRoomMap.containsKey(name))
			throw new IllegalStateException("game room:"+name+" already exists.");		
		GameRoomImpl room = new GameRoomImpl(name, pushQueue, this);
		gameRoomMap.put(name,room);
		return room;
	}
	
	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getMaxSessionCount()
	 */
	@Override
	public int getMaxSessionCount() {
		return maxSessionCount;
	}


	public void setMaxSessionCount(int maxSessionCount) {
		// Zero and negative limits are rejected.
		if(maxSessionCount<=0)
			throw new IllegalArgumentException("max session count must >0");
		this.maxSessionCount = maxSessionCount;
	}



	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getRooms()
	 */
	@Override
	public List<GameRoom> getRooms(){
		// Returns a copy, so the caller's list does not follow later room additions or removals.
		return new ArrayList<GameRoom>(gameRoomMap.values());
	}
	

	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getDisConnectedIdleSessions()
	 */
	@Override
	public List<GameSession> getDisConnectedIdleSessions(){
		return new ArrayList<GameSession>(disConnSessionMap.values());
	}
	
	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getDisConnectedIdleSessionCount()
	 */
	@Override
	public int getDisConnectedIdleSessionCount(){
		return disConnSessionMap.size();
	}
	


	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getRoom(java.lang.String)
	 */
	@Override
	public GameRoom getRoom(String name){
		return gameRoomMap.get(name);
	}

	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#getRoomCount()
	 */
	@Override
	public int getRoomCount(){
		return gameRoomMap.size();
	}
	
	
	/**
	 * Called from GameRoomImpl.destroy; an unknown name only logs a warning and returns null.
	 */
	protected GameRoom removeRoom(String name) {
		GameRoom removedRoom = gameRoomMap.remove(name);
		if(removedRoom == null){
			logger.warn("remove room:"+name+" not exist.");
		}else{
			logger.info("remove room:"+removedRoom);
		}
		return removedRoom;
	}

	
	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#addSessionLifecycleListener(com.mibenia.sharp.gameserver.SessionLifecycleListener)
	 */
	@Override
	public void addSessionLifecycleListener(SessionLifecycleListener listener) {
		lifecycleListeners.add(listener);
	}

	
	/* (non-Javadoc)
	 * @see com.mibenia.sharp.gameserver.GameContainer#removeSessionLifecycleListener(com.mibenia.sharp.gameserver.SessionLifecycleListener)
	 */
	@Override
	public void removeSessionLifecycleListener(SessionLifecycleListener listener) {
		lifecycleListeners.remove(listener);
	}

	
	public void fireSessionDisconnected(GameSession session) {
		if(logger.isDebugEnabled())
			logger.debug("session disconnected:"+session.getId()+"/"+session.getPrincipal());
		// Each room the session joined is looked up by name, and rooms flagged with
		// autoRemoveDisconnectSession drop the session at once.
		for(String roomId : session.getJoinedRooms()){
			GameRoomImpl room = (GameRoomImpl) getRoom(roomId);
			if(room.isAutoRemoveDisconnectSession()){
				logger.warn("AutoRemoveDisconnSession:"+session.getId()+" from room:"+room.getName());
				room.removeSession(session.getId());
			}
		}
		
		// Parked here so the idle checker can destroy the session later, unless a reconnect
		// removes it first.
		disConnSessionMap.put(session.getId(), session);
		for(SessionLifecycleListener l: lifecycleListeners){
			l.sessionDisConnected(session);
		}
	}

	public void fireSessionReConnected(GameSessionImpl session) {
		if(logger.isDebugEnabled())
			logger.debug("session reconnected:"+session.getId()+"/"+session.getPrincipal());
		for(SessionLifecycleListener l: lifecycleListeners){
			l.sessionReConnected(session);
		}
	}
	

	public void fireSessionOpened(SessionChannal channal) {
		for(SessionLifecycleListener l: lifecycleListeners){
			l.sessionOpened(channal);
		}
	}

	public void fireSessionDestroyed(GameSessionImpl session) {
		if(logger.isDebugEnabled())
			logger.debug("session destroyed:"+session.getId()+"/"+session.getPrincipal());
		for(SessionLifecycleListener l: lifecycleListeners){
			l.sessionDestroyed(session);
		}
	}


	/**
	 * Synchronized on the container, as is checkOneSession, so a reconnect and an idle destroy of
	 * the same session cannot interleave, and two logins for one principal are handled one after
	 * the other.
	 */
	public synchronized GameSessionImpl fireSessionCreated(GameSessionImpl session) throws TooManySessionsException {
		String principal = session.getPrincipal();
		//check reConnect session
		GameSessionImpl oldSession = (GameSessionImpl) getSessionByPrincipal(principal);
		// Reconnect path. Example: principal p is connected on socket A and logs in again on
		// socket B; the old session is valid and connected and the ids differ, so A is sent a
		// control message and closed, the old session is rebound to B and returned, and the new
		// GameSessionImpl is dropped.
		if(oldSession != null){
			logger.warn("Session reconnect:"+oldSession.getId()+"/"+oldSession.getPrincipal());
			// If the old session is already disconnected or invalidated, no kick is sent and it is
			// simply revived below.
			if(oldSession.isValidate() && oldSession.isConnected()){
				if(oldSession.getIoSession().getId() ==  (session.getIoSession().getId())){
					logger.warn("reconnect from same socket.reset it."+session.getIoSession());
				}else{
					//the other client login kick it
					logger.warn("reconnect from other socket.kick old:"+oldSession.getIoSession());
					SessionResponseMessage srm = new SessionResponseMessage();
					srm.setSm("principal :"+principal+" login from:"+session.getRemoteAddr()+":"+session.getRemotePort());
					oldSession.getIoSession().write(messageFactory.createControlResponseMessage(srm));
					oldSession.getIoSession().removeAttribute("session");
					// close(false) lets the queued control message be flushed before the socket
					// closes; the attribute was removed first to detach the game session from
					// socket A.
					oldSession.getIoSession().close(false);
				}
			}
			// Connection state comes from the new socket, while the old session keeps its id,
			// principal entry and attributes; the create date is reset to now.
			oldSession.setConnected(true);
			oldSession.setValidate(true);
			oldSession.setIoSession(session.getIoSession());
			InetSocketAddress remoteAddr = (InetSocketAddress) session.getIoSession().getRemoteAddress();
			oldSession.setRemoteAddr(remoteAddr.getAddress().getHostAddress());
			oldSession.setRemoteHost(remoteAddr.getAddress().getHostName());
			oldSession.setRemotePort(remoteAddr.getPort());
			oldSession.setCreateDate(new Date());
			oldSession.setRandomKey(session.getRandomKey());
			// Taken out of the disconnected map so the idle checker no longer counts down on it.
			disConnSessionMap.remove(oldSession.getId());
			// Points the new socket at the surviving session, replacing the temporary one
			// authSuccess attached.
			session.getIoSession().setAttribute("session", oldSession);
			fireSessionReConnected(oldSession);
			return oldSession;
		}else{
			// Capacity is checked again here under the lock, because the check in authInternal
			// runs unsynchronized on auth threads and several logins can pass it together; on
			// rejection the socket's attribute is cleared.
			if(getSessionCount() >= maxSessionCount){
				session.getIoSession().removeAttribute("session");
				throw new TooManySessionsException("Too many sessions:"+maxSessionCount);
			}
			// Registered by id through the inherited addSession and by principal before listeners
			// hear sessionCreated.
			addSession(session);
			principalSessionMap.put(session.getPrincipal(), session);
			for(SessionLifecycleListener l: lifecycleListeners){
				l.sessionCreated(session);
			}
			return session;
		}
	}
	
	
	public void startIdleCheckTimer(){
		logger.info("Start IdleCheckTimer");
		if(disConnCheckScheduledFuture != null){
			throw new IllegalStateException("idle checker already started.");
		}
		// First check runs disConnIdleTime seconds after start, then every disConnIdleTime
		// seconds; the period is fixed here, so setDisConnIdleTime must come before start to
		// change it. Catching Throwable matters because an exception escaping a fixed-rate task
		// cancels every later run.
		disConnCheckScheduledFuture = executorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try{
					checkIdleSession();
				}catch(Throwable e){
					logger.fatal("Error when check idle session:"+e.getMessage(), e);
				}
			}},disConnIdleTime,disConnIdleTime,TimeUnit.SECONDS);
	}
	
	
	private void checkIdleSession() {
		// Iterates over a snapshot because checkOneSession removes entries; an error on one
		// session is logged and the rest are still checked.
		List<GameSession> idleSessions = new ArrayList<GameSession>(disConnSessionMap.values());
		if(logger.isDebugEnabled())
			logger.debug("check disIdleSession start.size:"+idleSessions.size());
		for(GameSession gs : idleSessions){
			try{
				checkOneSession(gs);
			}catch(Exception e){
				logger.error("error when check idle session:"+gs,e);
			}
			
		}
		if(logger.isDebugEnabled())
			logger.debug("check disIdleSession done.size:"+disConnSessionMap.size());
	}


	private synchronized void checkOneSession(GameSession gs) {
		// A session with no remote address is destroyed at once, whatever its idle time.
		if(gs.getRemoteAddr()==null){
			logger.warn("invalidate null remote addr session:"+gs.getId());
			disConnSessionMap.remove(gs.getId());
			removeSession(gs.getId());
			fireSessionDestroyed((GameSessionImpl) gs);
			gs.invalidate();
			return;
		}
		
		long time 			= System.currentTimeMillis();
		int 	idleTime 		= disConnIdleTime * 1000;
		
		
		
		// No disconnect date is treated as already reconnected: the session only leaves the
		// disconnected map and stays registered.
		if(gs.getDisconnectDate() == null ){
			logger.warn("session:"+gs.getId()+" already reconnected.");
			disConnSessionMap.remove(gs.getId());
			return ;
		}
		long disTime 		= gs.getDisconnectDate().getTime();
		// Strictly greater. Example with 300 s: idleTime is 300000 ms; disconnected at t, a check
		// at t+299000 keeps it and one at t+301000 destroys it. Destruction removes it from both
		// maps, notifies listeners, then invalidates it.
		if((time - disTime) > idleTime){
			logger.info("invalidate disConnIdleSession:"+gs.getId()+"/"+gs.getDisconnectDate());
			disConnSessionMap.remove(gs.getId());
			removeSession(gs.getId());
			fireSessionDestroyed((GameSessionImpl) gs);
			gs.invalidate();
		}
		
	}


	public void stopIdleCheckTimer(){
		if(disConnCheckScheduledFuture == null){
			throw new IllegalStateException("start idle checker first.");
		}
		// cancel(true) may interrupt a check in progress; resetting to null allows
		// startIdleCheckTimer to be called again.
		disConnCheckScheduledFuture.cancel(true);
		disConnCheckScheduledFuture = null;
	}
	
	
	public void shutdown(){
		// Both executors stop taking new tasks; auth requests already queued still run.
		executorService.shutdown();
		authThreadPool.shutdown();
	}
	
	
	public int getDisConnIdleTime() {
		return disConnIdleTime;
	}


	public AuthCallback getAuthCallback() {
		return authCallback;
	}

	@Override
	public void setAuthCallback(AuthCallback authCallback) {
		this.authCallback = authCallback;
	}

	/**
	 * In seconds; read by each check, but the timer period set at start does not change.
	 */
	public void setDisConnIdleTime(int idleTime) {
		disConnIdleTime = idleTime;
	}


	/**
	 * Copies the random key, principal and every context attribute onto a new session with the
	 * next id; remote address fields are set only when the socket reports an address. On a
	 * reconnect the returned id is the old session's id, not the new one.
	 */
	private String authSuccess(AuthContextImpl context, String userAgent, IoSession session) throws TooManySessionsException {
		GameSessionImpl gameSession = new GameSessionImpl();
		gameSession.setIoSession(session);
		gameSession.setRandomKey(context.getRandomKey());
		gameSession.setPrincipal(context.getPrincipal());
		for(Map.Entry<String, Object> e:context.getAttrMap().entrySet()){
			gameSession.setAttribute(e.getKey(), e.getValue());
		}
		gameSession.setUserAgent(userAgent);
		gameSession.setId(sessionId.incrementAndGet()+"");
		InetSocketAddress remoteAddr = (InetSocketAddress) session.getRemoteAddress();
		if(remoteAddr != null){	
			gameSession.setRemoteAddr(remoteAddr.getAddress().getHostAddress());
			gameSession.setRemoteHost(remoteAddr.getAddress().getHostName());
			gameSession.setRemotePort(remoteAddr.getPort());
		}
		gameSession.setCreateDate(new Date());
		// Attached before fireSessionCreated, which either keeps it, replaces it with the old
		// session or removes it when over capacity.
		session.setAttribute("session", gameSession);
		gameSession = fireSessionCreated(gameSession);
		return gameSession.getId();
	}
	
	public void auth(final GameRequestImpl req, final IoSession session){
		try{
			// If the pool refuses the task, for example after shutdown, the error is only logged
			// and no response is sent for that request.
			authThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					auth0(req,session);
				}
			});
		}catch(Exception e){
			logger.error(e.getMessage(),e);
		}
		
	}

	public void auth0(GameRequestImpl req, IoSession session) {
		// The user agent is read from the request parameters under the same key the auth response
		// uses.
		String userAgent = req.getParameter(AuthCtrlResponseMessage.KEY_USER_AGENT);
		AuthContextImpl context = new AuthContextImpl();
		InetSocketAddress addr = (InetSocketAddress) session.getRemoteAddress();
		InetAddress address = addr.getAddress();
		if(address != null){
			context.setRemoteAddr(address.getHostAddress());
			context.setRemoteHost(address.getHostName());
			context.setRemotePort(addr.getPort());
		}else{
			context.setRemoteAddr("UNKNOW");
			context.setRemoteHost("UNKNOW");
		}
		context.setParameterMap(req.getParameters());
		AuthCtrlResponseMessage authRsp = new AuthCtrlResponseMessage();
		authRsp.setRi(req.getRequestId());
		try{
			// A TooManySessionsException may come from authInternal or from fireSessionCreated
			// inside authSuccess; both end in the first catch.
			authInternal(context, session);
			authRsp.setSuccess(context.isSuccess());
			// The session id and random key are filled in only on success; a failed callback
			// leaves them unset.
			if(context.isSuccess()){
				authRsp.setSessionId(authSuccess(context,userAgent,session));
				authRsp.setRk(context.getRandomKey());
			}
				
		}catch(TooManySessionsException ee){
			logger.warn(ee.getMessage());
			authRsp.setSuccess(false);
			authRsp.setSc(AuthCtrlResponseMessage.CODE_TOO_MANY_SESSIONS);
			authRsp.setSm(ee.getMessage());
		}catch(BizException e){
			logger.warn("Auth Error:"+e.getMessage());
			authRsp.setSuccess(false);
			authRsp.setSc(ResponseMessage.CODE_APP_ERROR);
			authRsp.setSm(e.getMessage());
		}catch(Exception e){
			logger.error("Auth Error:"+e.getMessage(),e);
			authRsp.setSuccess(false);
			authRsp.setSc(ResponseMessage.CODE_APP_ERROR);
			authRsp.setSm(e.getMessage());
		}
		session.write(messageFactory.createControlResponseMessage(authRsp));
	}
	/**
	 * Checks in order: a callback must be set, otherwise IllegalArgumentException, which auth0
	 * reports as an application error; then the session limit, so the callback is skipped when
	 * full; then the callback, which decides success on the context.
	 */
	public void authInternal(AuthContext context, IoSession session) throws Exception {
		if(authCallback == null){
			throw new IllegalArgumentException("No AuthCallback");
		}else if(getSessionCount() >= maxSessionCount){
			throw new TooManySessionsException("Too many sessions:"+maxSessionCount);
		}else{
			authCallback.auth(context);
		}
	}





}
