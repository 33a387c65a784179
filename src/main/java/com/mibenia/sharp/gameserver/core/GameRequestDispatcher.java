/*
 * Runs each GameRequestImpl as a GameWorker, given the ServiceManager and ResponseQueue, on a
 * bounded thread pool and counts total and rejected requests. start must be called before
 * dispatch, since it creates the pool, the queue and both counters, and the size setters only
 * affect a later start. A request that finds the threads and the queue full is dropped with a
 * warning rather than thrown to the caller.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.LogUncaughtExceptionHandler;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.srv.ServiceManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class GameRequestDispatcher {
	private static Logger						logger 						= LoggerFactory.get(GameRequestDispatcher.class);
	private ThreadPoolExecutor					threadPool;
	private ArrayBlockingQueue<Runnable>		requestQueue;
	private ResponseQueue						responseQueue;
	private ServiceManager						serviceManager;
	private final static int 					DEFAULT_CORE_POOL_SIZE	=	256;
	private final static int 					DEFAULT_MAX_POOL_SIZE	=	1024;
	
	//statics info
	private AtomicLong 							totalRequestCount;
	private AtomicLong 							rejectedRequestCount;
	

	private int 								corePoolSize;
	private int 								maxPoolSize;
	/**
	 * Capacity of the bounded request queue, read only by start.
	 */
	private int 								maxRequestQueueSize			=	10240;
	
	
	public GameRequestDispatcher(ResponseQueue responseQueue, ServiceManager serviceManager){
		this.serviceManager = serviceManager;
		this.responseQueue 	= responseQueue;
		corePoolSize 		= DEFAULT_CORE_POOL_SIZE;
		maxPoolSize			= DEFAULT_MAX_POOL_SIZE;
	}
	
	
	public void start(){
		ThreadFactory tf = new ThreadFactory() {
			private AtomicInteger 	threadCount = new AtomicInteger();
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setName("WorkerThread-"+threadCount.incrementAndGet());
				t.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
				return t;
			}

		};
		requestQueue 	= new ArrayBlockingQueue<Runnable>(maxRequestQueueSize);
		// Up to corePoolSize threads are created first; later tasks queue until
		// maxRequestQueueSize is reached, and only then are extra threads added up to maxPoolSize.
		// Threads beyond the core end after 60 idle seconds.
		threadPool 		= new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60, TimeUnit.SECONDS, requestQueue, tf);	
		// AbortPolicy throws RejectedExecutionException, which dispatch catches and counts.
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
		totalRequestCount = new AtomicLong();
		rejectedRequestCount = new AtomicLong();
	}
	
	public void stop(){
		// Does nothing if start was never called; shutdown lets queued workers finish.
		if(threadPool != null){
			threadPool.shutdown();
		}
	}
	
	public void dispatch(GameRequestImpl req) {
		totalRequestCount.incrementAndGet();
		// The dispatch time is stamped before the worker is queued, so it includes any wait in the
		// queue.
		req.setDispatchTime(System.currentTimeMillis());
		GameWorker   gw = new GameWorker(serviceManager, req, responseQueue);
		try{
			threadPool.execute(gw);
		}catch(RejectedExecutionException e){
			// A rejected request is only counted and logged; no response is queued for it here.
			rejectedRequestCount.incrementAndGet();
			logger.warn("reject request:"+req);
		}
		
	}
	

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}


	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}


	public int getMaxPoolSize() {
		return maxPoolSize;
	}


	public int getRequestQueueSize() {
		return requestQueue.size();
	}


	public int getMaxRequestQueueSize() {
		return maxRequestQueueSize;
	}


	public void setMaxRequestQueueSize(int maxRequestQueueSize) {
		this.maxRequestQueueSize = maxRequestQueueSize;
	}


	/**
	 * Drops queued workers that have not started, so their requests are never run.
	 */
	public void clearRequestQueue(){
		requestQueue.clear();
	}

	public long getTotalRequestCount() {
		return totalRequestCount.get();
	}

	public long getRejectedRequestCount() {
		return rejectedRequestCount.get();
	}


}
