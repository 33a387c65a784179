/*
 * Bounded hand-off between the threads that produce responses and the ResponseThread that writes
 * them. addResponse does not block and fails when the queue is full, while getResponse waits until
 * a response is available. responseCount counts only successful additions.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class ResponseQueue {
	private static Logger logger = LoggerFactory.get(ResponseQueue.class);

	/**
	 * Holds at most 65535 entries; MAX_QUEUE_SIZE is a compile-time constant, so it can be used
	 * here even though it is declared below.
	 */
	private BlockingQueue<RPCResponseSession> responseQueue = new ArrayBlockingQueue<RPCResponseSession>(
			MAX_QUEUE_SIZE, false);
	private static final int MAX_QUEUE_SIZE = 65535;

	private AtomicLong responseCount = new AtomicLong();

	public void addResponse(RPCResponseSession response) {
		// add throws IllegalStateException when the queue is full, and in that case the count is
		// not incremented.
		responseQueue.add(response);
		responseCount.incrementAndGet();
	}

	public RPCResponseSession getResponse() throws InterruptedException {
		return responseQueue.take();
	}

	public int size() {
		return responseQueue.size();
	}

	public void clear() {
		logger.warn("clear response queue,current size:" + responseQueue.size());
		// Responses still queued are dropped and never sent.
		responseQueue.clear();
	}

	public long getResponseCount() {
		return responseCount.get();
	}

}
