/*
 * Runs incoming requests on a bounded thread pool. dispatch wraps each one in an InvokeWorker,
 * which authenticates, invokes and queues the reply, and submits it to the pool. start builds the
 * pool, its queue and both counters from the current settings. For that reason the pool and queue
 * size setters only take effect if called before start, and dispatch, stop and the queue and
 * counter getters need start to have run. Requests the pool refuses are counted and logged, and no
 * response is queued for them.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.container.LogUncaughtExceptionHandler;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.APIKeyStore;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求的分发器,将请求调用拿到对应的处理器进行处理
 * 
 *
 */
public class RPCRequestDispatcher {
	private static Logger logger = LoggerFactory.get(RPCRequestDispatcher.class);

	private ThreadPoolExecutor threadPool;

	private ArrayBlockingQueue<Runnable> requestQueue;

	private ResponseQueue responseQueue;

	private APIKeyStore apiKeyStore;

	private static final int DEFAULT_CORE_POOL_SIZE = 256;

	private static final int DEFAULT_MAX_POOL_SIZE = 1024;

	// 请求计数
	private AtomicLong totalRequestCount;

	// 被拒绝的请求数目
	private AtomicLong rejectedRequestCount;

	private int corePoolSize;

	private int maxPoolSize;

	/**
	 * Capacity of the work queue that sits between the core threads and the extra threads.
	 */
	private int maxRequestQueueSize = 10240;

	private InvokeManager invokeManager;

	public RPCRequestDispatcher(ResponseQueue responseQueue,
			InvokeManager invokeManager, APIKeyStore apiKeyStore) {
		this.invokeManager = invokeManager;
		this.responseQueue = responseQueue;
		this.apiKeyStore = apiKeyStore;
		this.corePoolSize = DEFAULT_CORE_POOL_SIZE;
		this.maxPoolSize = DEFAULT_MAX_POOL_SIZE;
	}

	/**
	 * 启动线程池和请求队列
	 */
	public void start() {
		ThreadFactory tf = new ThreadFactory() {
			private AtomicInteger threadCount = new AtomicInteger();
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setName("WorkerThread-" + threadCount.incrementAndGet());
				t.setUncaughtExceptionHandler(LogUncaughtExceptionHandler.LOG_HANDLER);
				return t;
			}
		};

		requestQueue = new ArrayBlockingQueue<Runnable>(maxRequestQueueSize);
		// With the defaults, the first 256 requests each start a core thread, and later ones wait
		// in the queue. Extra threads up to 1024 are created only when 10240 tasks are already
		// waiting, and extra threads that stay idle for 60 s are removed.
		threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 60L,
				TimeUnit.SECONDS, requestQueue, tf);
		// AbortPolicy makes execute throw RejectedExecutionException, which dispatch catches; this
		// also happens after stop has shut the pool down.
		threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
		totalRequestCount = new AtomicLong();
		rejectedRequestCount = new AtomicLong();
	}

	/**
	 * 停止线程池
	 */
	public void stop() {
		threadPool.shutdown();
	}

	/**
	 * 对请求进行分发
	 * 
	 * @param req
	 */
	public void dispatch(RPCRequestSession req) {
		totalRequestCount.incrementAndGet();
		// Stamped before submission, so the gap to the end time set by InvokeWorker includes time
		// spent waiting in the queue.
		req.setDispatchTime(System.currentTimeMillis());
		InvokeWorker worker = new InvokeWorker(invokeManager, req, responseQueue,
				apiKeyStore);
		try {
			threadPool.execute(worker);
		} catch (RejectedExecutionException e) {
			rejectedRequestCount.incrementAndGet();
			logger.warn("reject request:" + req);
		}
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}
	
	public int getCorePoolSize() {
		return this.corePoolSize;
	}
	
	public int getMaxPoolSize() {
		return this.maxPoolSize;
	}

	public int getRequestQueueSize() {
		// Counts tasks waiting for a thread, not tasks already running.
		return requestQueue.size();
	}

	public int getMaxRequestQueueSize() {
		return maxRequestQueueSize;
	}

	public void setMaxRequestQueueSize(int maxRequestQueueSize) {
		this.maxRequestQueueSize = maxRequestQueueSize;
	}

	public void clearRequestQueue() {
		// Workers removed here never run, so their clients receive no response.
		requestQueue.clear();
	}

	public long getTotalRequestCount() {
		return totalRequestCount.get();
	}

	public long getRejectedRequestCount() {
		return rejectedRequestCount.get();
	}
}
