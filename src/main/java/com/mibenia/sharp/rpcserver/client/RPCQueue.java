/*
 * Turns client calls into queued writes and matches replies back to waiting callers. Each outgoing
 * request gets a fresh id and goes through a bounded queue to SendThread, which writes it to its
 * session. Replies from the handler go through a second queue to ReceiveThread, which finds the
 * caller's ResponseLock by id in syncLockMap and wakes it. Pushed messages take a third path, to
 * NotifyThread and the client's ResponseHandler; all three threads start in the constructor and
 * run until stop.
 */
package com.mibenia.sharp.rpcserver.client;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;
import com.mibenia.sharp.rpcserver.core.RPCException;
import com.mibenia.sharp.rpcserver.core.RPCRequestSession;
import com.mibenia.sharp.rpcserver.core.RPCResponseSession;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

public class RPCQueue {
	private static Logger logger = LoggerFactory.get(RPCQueue.class);

	/**
	 * Starts at 0 and is incremented before use, so the first id is 1 and ids stay clear of the -1
	 * used for pushed messages.
	 */
	private AtomicLong requestId = new AtomicLong();

	private static final int REQUEST_QUEUE_SIZE = 8192;

	private static final long DEFAULT_TIMEOUT = 60000L;

	private long timeout;

	/**
	 * Only synchronous calls get an entry here. ReceiveThread reads entries, and sendRequest and
	 * clearQueue remove them.
	 */
	private Map<Long, ResponseLock> syncLockMap = new ConcurrentHashMap<Long, ResponseLock>();

	private LinkedBlockingQueue<RPCRequestSession> requestQueue;

	private LinkedBlockingQueue<RPCResponseSession> responseQueue;

	private ReceiveThread receiveThread;

	private SendThread sendThread;

	private NotifyThread notifyThread;

	/**
	 * Guarded by this queue's monitor, through processTimeout and getTotalTimeoutCount.
	 */
	private int totalTimeoutCount;

	private static final int MAX_TIME_OUT_COUNT = 3;

	public RPCQueue() {
		timeout = DEFAULT_TIMEOUT;
		// Capacity is 8192; put blocks the calling thread while the queue is full.
		requestQueue = new LinkedBlockingQueue<RPCRequestSession>(REQUEST_QUEUE_SIZE);
		responseQueue = new LinkedBlockingQueue<RPCResponseSession>();
		sendThread = new SendThread(requestQueue);
		receiveThread = new ReceiveThread(responseQueue, syncLockMap);
		notifyThread = new NotifyThread();

		logger.debug("SendThread start.");
		sendThread.start();

		logger.debug("ReveiveThread start.");
		receiveThread.start();

		logger.debug("NotifyThread start.");
		notifyThread.start();
	}

	public synchronized int getTotalTimeoutCount() {
		return totalTimeoutCount;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * 接收返回信息
	 * 
	 * @param response
	 * @param session
	 */
	public void reveiveResponse(RPCResponse response, IoSession session) {
		try {

			RPCResponseSession rspSession = new RPCResponseSession();
			rspSession.setResponse(response);

			rspSession.setSession(session);

			responseQueue.put(rspSession);

		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * 执行响应处理器
	 * @param response
	 * @param session
	 */
	public void receiveNotify(RPCClient client,RPCResponse response, IoSession session){
		notifyThread.reveiveResponse(client, response, session);
	}
	
	public void sendRequestAsync(RPCRequest req,IoSession session)
			throws RPCException {
		// No lock is registered for this id, so ReceiveThread just logs any reply to it as a bad
		// response.
		req.setId(requestId.incrementAndGet());
		req.setAsync(true);
		try{
			requestQueue.put(new RPCRequestSession(session, req));
		}
		catch(InterruptedException e){
			throw new RPCException(e.getMessage(),e) ;
		}
	}
	

	public RPCResponse sendRequest(RPCRequest req, IoSession ioSession) throws RPCException {
		req.setId(requestId.incrementAndGet());
		req.setStartTime(System.currentTimeMillis());
		req.setAsync(false);

		// 加入同步map
		ResponseLock lock = new ResponseLock();
		lock.setSessionId(ioSession.getId());

		// The lock is registered before the request is queued, so a reply cannot arrive before its
		// lock exists.
		syncLockMap.put(req.getId(), lock);

		// 加入请求队列
		try {
			requestQueue.put(new RPCRequestSession(ioSession, req));
		} catch (InterruptedException e1) {
			throw new RPCException("Request Queue full." + req.getId() + " send timeout",e1);
		}

		synchronized (lock) {
			try {
				// The loop ends when ReceiveThread sets a response or when clearQueue removes the
				// entry; in the second case the method returns null.
				while (lock.getResponse() == null && syncLockMap.containsKey(req.getId())) {
					lock.wait(timeout);
					long endTime = System.currentTimeMillis();
					// Elapsed time is measured from the request's start, not from the last wait,
					// so an early wake-up just loops. With the default 60000 ms: a call started at
					// t and woken at t+60001 with no response raises the session's timeout count
					// and throws RPCException.
					if ((endTime - req.getStartTime()) > timeout) {

						if (lock.getResponse() == null) {
							processTimeout(ioSession);
							throw new RPCException("Request:" + req.getId() + " timeout."
									+ req.getStartTime() + "->" + endTime + "/" + (endTime - req.getStartTime()) + "/" + ioSession);
						}
					}
				}
			} catch (InterruptedException e) {
				throw new RPCException(e.getMessage(), e);
			} finally {
				// The lock is removed on every exit path, so a reply arriving after a timeout
				// finds no lock and is only logged.
				syncLockMap.remove(req.getId());
			}

			TimeoutCounter tc = RPCClientHandler.getTimeoutCounter(ioSession);
			// Any call that returns normally resets the session's count of consecutive timeouts.
			tc.reset(); 
			return lock.getResponse();
		}
	}

	/**
	 * 停止发送、接收和通知线程
	 */
	public void stop() {
		sendThread.stopThread();
		receiveThread.stopThread();
		notifyThread.stopThread();
	}

	/**
	 * Synchronized so the session count and totalTimeoutCount are updated together across caller
	 * threads. With MAX_TIME_OUT_COUNT at 3, the third timeout since the last reset closes the
	 * session, which reaches clearQueue through the handler's sessionClosed.
	 */
	private synchronized void processTimeout(IoSession session) {
		TimeoutCounter tc = RPCClientHandler.getTimeoutCounter(session);
		int count = tc.add();
		logger.warn("session:" + session + " timeout count:" + count);
		if (count >= MAX_TIME_OUT_COUNT) {
			logger.warn("session:" + session + " timeout count:" + count + ".try to close it");
			session.close(true);
		}
		totalTimeoutCount++;
	}

	static class SendThread extends Thread {
		private static Logger logger = LoggerFactory.get(SendThread.class);

		private LinkedBlockingQueue<RPCRequestSession> requestQueue;

		private volatile boolean isStop;

		public SendThread(LinkedBlockingQueue<RPCRequestSession> requestQueue) {
			this.requestQueue = requestQueue;
			this.setName("RPCClientSendThread");
			isStop = false;
		}

		public void run() {
			while (!isStop) {
				try {
					RPCRequestSession req = requestQueue.take();
					// The future returned by write is ignored, so a failed write is not reported
					// back to the caller.
					req.getSession().write(req.getRequest());
				} catch (Exception e) {
					// After stopThread, the interrupt that breaks take is expected and is not
					// logged.
					if (!isStop)
						logger.error(e.getMessage(), e);
				}
			}

		}

		public void stopThread() {
			isStop = true;
			interrupt();
		}
	}

	static class ReceiveThread extends Thread {

		private static Logger logger = LoggerFactory.get(ReceiveThread.class);

		private LinkedBlockingQueue<RPCResponseSession> responseQueue;

		private Map<Long, ResponseLock> syncLockMap;

		private volatile boolean isStop;

		public ReceiveThread(LinkedBlockingQueue<RPCResponseSession> responseQueue, Map<Long, ResponseLock> syncLockMap) {
			this.responseQueue = responseQueue;
			this.syncLockMap = syncLockMap;
			this.setName("RPCClientReveiveThread");
			isStop = false;
		}

		public void run() {
			while (!isStop) {
				try {

					RPCResponseSession rsp = responseQueue.take();

					ResponseLock lock = syncLockMap.get(rsp.getResponse().getId());

					// Replies to async calls, timed-out calls or cleared sessions have no lock
					// here.
					if (lock == null) {
						// may be async call. just log it.
						logger.warn("bad response:" + rsp.getResponse());
						continue;
					}

					// The response is set and the waiter notified under the lock's monitor, the
					// same one sendRequest waits on, so the waiter cannot miss the wake-up between
					// its check and its wait.
					synchronized (lock) {
						lock.setResponse(rsp.getResponse());
						lock.notifyAll();
					}

				} catch (Exception e) {
					if (!isStop)
						logger.error(e.getMessage(), e);
				}
			}
		}

		public void stopThread() {
			isStop = true;
			interrupt();
		}
	}

	/// 清空一个session中未被返回的请求
	public void clearQueue(IoSession session) {
		logger.debug("wait for response queue of session:" + session.getId() + " clear.");

		// Polls every 500 ms until ReceiveThread has taken every queued reply for this session, so
		// callers whose reply already arrived receive it instead of null.
		while (true) {
			boolean needFire = false;
			for (RPCResponseSession rspSession : responseQueue) {
				if (rspSession.getSession().getId() == session.getId()) {
					logger.debug("RPCResponse:" + rspSession.getResponse().getId() + " need to fire.");
					needFire = true;
				}
			}

			if (!needFire)
				break;
			else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		logger.debug("response queue of session:" + session.getId() + " clear.");
		logger.debug("notify all waiting thread for session:" + session.getId());
		int count = 0;
		for (Iterator<ResponseLock> locks = syncLockMap.values().iterator(); locks.hasNext();) {
			ResponseLock lock = locks.next();
			if (lock.getSessionId() == session.getId()) {

				synchronized (lock) {
					// The ConcurrentHashMap iterator supports remove, and taking the entry out
					// ends the caller's wait loop in sendRequest.
					lock.setResponse(null);// null for exception
					locks.remove();
					lock.notifyAll();
					count++;
				}

			}
		}
		logger.debug("notify all waiting thread for session:" + session.getId() + " total:" + count);
	}
	
	static class NotifyThread extends Thread {
		private static Logger logger = LoggerFactory.get(NotifyThread.class);

		private LinkedBlockingQueue<RPCNotifyResponse> responseQueue;

		private volatile boolean isStop;
		
		public NotifyThread() {
			this.setName("NotifyThread");
			responseQueue = new LinkedBlockingQueue<RPCNotifyResponse>();
		}

		public void run() {
			while (!isStop) {
				try {
					
					RPCNotifyResponse notifyResponse = responseQueue.take();
					RPCResponse rsp = notifyResponse.getResponseSession().getResponse();
					// 执行响应处理器
					RPCClient client = notifyResponse.getClient();
					// Pushed messages are dropped when no handler is set. The handler runs on this
					// thread, so a slow handler delays later notifications but not replies to
					// calls.
					if (client.getResponseHandler()!= null){
						client.getResponseHandler().receiveResponse(rsp.getReturnObject());
					}
					else{
						if (logger.isDebugEnabled()) {
							logger.debug("no response handler.drop incoming message:" + rsp.getId()) ;
						}
					}

				} catch (Exception e) {
					if (!isStop)
						logger.error(e.getMessage(), e);
				}
			}
		}

		public void stopThread() {
			isStop = true;
			interrupt();
		}
		
		/**
		 * This queue is unbounded, so put does not block here.
		 */
		public void reveiveResponse(RPCClient client, RPCResponse response, IoSession session) {
			try {

				RPCResponseSession rspSession = new RPCResponseSession();
				rspSession.setResponse(response);
				rspSession.setSession(session);
				
				RPCNotifyResponse notifyResponse = new RPCNotifyResponse();
				notifyResponse.setClient(client);
				notifyResponse.setResponseSession(rspSession);

				responseQueue.put(notifyResponse);

			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
