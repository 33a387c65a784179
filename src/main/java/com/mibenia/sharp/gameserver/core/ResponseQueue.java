/*
 * Bounded blocking buffer that carries finished responses from GameWorker threads to
 * ResponseThread. It also counts every response ever added.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class ResponseQueue {

	private static Logger logger = LoggerFactory.get(ResponseQueue.class);

	private static final int DEFAULT_QUEUE_SIZE = 65535;

	private int maxQueueSize = DEFAULT_QUEUE_SIZE;

	private BlockingQueue<GameResponseImpl> responseQueue = new ArrayBlockingQueue<GameResponseImpl>(DEFAULT_QUEUE_SIZE, false);

	/**
	 * Cumulative count that clear() does not reset, so it differs from size().
	 */
	private AtomicLong responseCount;

	public ResponseQueue() {
		responseCount = new AtomicLong();
	}

	public void addResponse(GameResponseImpl rsp) throws InterruptedException {
		// Incremented before put, so a response still blocked on a full queue is already counted.
		responseCount.incrementAndGet();
		responseQueue.put(rsp);
	}

	public GameResponseImpl getResponse() throws InterruptedException {
		return responseQueue.take();
	}

	public int size() {
		return responseQueue.size();
	}

	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
		// A size below 1 makes ArrayBlockingQueue throw IllegalArgumentException. Responses
		// already queued are not carried over to the new queue.
		this.responseQueue = new ArrayBlockingQueue<GameResponseImpl>(maxQueueSize);
	}

	public void clear() {
		logger.warn("clear response queue,current size:" + responseQueue.size());
		responseQueue.clear();
	}

	public long getResponseCount() {
		return responseCount.get();
	}
}
