/*
 * Bounded first-in first-out buffer of pending pushes, read by PushThread. put blocks producers
 * while the buffer is full, and take blocks the reader while it is empty.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class PushQueue {

	private static Logger logger = LoggerFactory.get(PushQueue.class);

	private static final int MAX_QUEUE_SIZE = 65535;

	private int maxQueueSize = MAX_QUEUE_SIZE;

	/**
	 * The default capacity is 65535, and false selects unfair ordering of blocked threads.
	 */
	private BlockingQueue<GamePushImpl> pushQueue = new ArrayBlockingQueue<GamePushImpl>(maxQueueSize, false);

	public void addPush(GamePushImpl push) {
		try {
			// If interrupted while waiting for space, this push is dropped and the thread's
			// interrupt flag is restored.
			pushQueue.put(push);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
			Thread.currentThread().interrupt();
		}
	}

	public GamePushImpl getPush() throws InterruptedException {
		return pushQueue.take();
	}

	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	public void setMaxQueueSize(int maxQueueSize) {
		if (maxQueueSize <= 0) {
			throw new IllegalArgumentException("push queue size must >0");
		}

		this.maxQueueSize = maxQueueSize;
		// The new queue starts empty, and pushes already held in the old queue are not carried
		// over.
		pushQueue = new ArrayBlockingQueue<GamePushImpl>(maxQueueSize, false);
	}

	public int size() {
		return pushQueue.size();
	}

	public void clear() {
		logger.warn("clear push queue,current size:" + pushQueue.size());
		pushQueue.clear();
	}
}
