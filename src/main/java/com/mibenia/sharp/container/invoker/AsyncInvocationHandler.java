/*
 * Queues void-returning invocations and runs them later on one background thread through the
 * subclass's invokeAsync. invoke returns as soon as the invocation is queued, so the caller never
 * sees the result or any exception; the run loop only logs them. Nothing is executed until start
 * has been called.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 异步执行invocation
 * 
 */
public abstract class AsyncInvocationHandler extends LogInvocationHandler implements Runnable {
	private boolean isStart = false;
	private int maxQueueSize = DEFAULT_QUEUE_SIZE;
	private static final int DEFAULT_QUEUE_SIZE = 0xffff;
	private static Logger logger = LoggerFactory.get(AsyncInvocationHandler.class);
	private LinkedBlockingQueue<Invocation> invocationQueue = new LinkedBlockingQueue<Invocation>(DEFAULT_QUEUE_SIZE);
	private Thread asyncExecThread = new Thread(this, "AsyncExecThread");

	private static Void voidInstance;
	static {
		try {
			voidInstance = Void.class.newInstance();
		} catch (Exception e) {
		}
	}

	public void run() {
		while (true) {
			Invocation ip = null;
			try {
				// An interrupt is logged and the loop carries on, so the thread never exits.
				ip = invocationQueue.take();
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}

			if (ip != null) {
				try {
					invokeAsync(ip);
				} catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	public void start() {
		isStart = true;
		asyncExecThread.start();
		logger.info("asyncExecThread-" + getClass().getName() + " start.");
	}

	public boolean isStart() {
		return isStart;
	}

	protected abstract Object invokeAsync(Invocation ip) throws Throwable;

	@Override
	protected Object invoke(Invocation ip) throws Throwable {
		// Only void methods are accepted, because the caller receives voidInstance instead of a
		// real result. Any other return type fails with code 6.
		if (!ip.getReturnType().equals(void.class)) {
			throw new ActionException(6, "only void return type method can invoke async." + ip.getReturnType());
		}

		// Waits up to 5 seconds for space in the queue, which holds 65535 entries by default, then
		// fails with code 7.
		if (!invocationQueue.offer(ip, 5, TimeUnit.SECONDS))
			throw new ActionException(7, "invocation queue full,invocation timeout");
		return voidInstance;
	}

	public int getMaxQueueSize() {
		return maxQueueSize;
	}

	/**
	 * Replaces the queue with a new, empty one of the given capacity.
	 */
	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
		invocationQueue = new LinkedBlockingQueue<Invocation>(maxQueueSize);
	}
}
