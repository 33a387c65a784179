/*
 * Runs one request on a worker thread. It executes the request's service into a fresh response,
 * then hands that response to the ResponseQueue that ResponseThread drains, whether it holds the
 * service's output or the error it threw. The request's end and response timestamps are filled in
 * last.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.srv.ServiceManager;

public class GameWorker implements Runnable {

	private static Logger logger = LoggerFactory.get(GameWorker.class);
	protected GameRequestImpl gameletRequest;
	private ServiceManager serviceManager;
	private ResponseQueue responseQueue;

	public GameWorker(ServiceManager serviceManager, GameRequestImpl req, ResponseQueue responseQueue) {
		this.gameletRequest = req;
		this.serviceManager = serviceManager;
		this.responseQueue = responseQueue;
	}

	@Override
	public void run() {
		GameSessionImpl sessionImpl = (GameSessionImpl) gameletRequest.getSession();
		GameResponseImpl gameletResponse = new GameResponseImpl();
		try {
			// The IoSession is read from the session at run time, so it is null if the client
			// disconnected before the worker started.
			gameletResponse.setIoSession(sessionImpl.getIoSession());
			serviceManager.executeService(gameletRequest, gameletResponse);
		} catch (Throwable e) {
			gameletResponse.setException(e);
			// This return does not skip the finally block, so a failed request is still queued and
			// answered with its exception.
			return;
		} finally {
			finishInvoke(gameletRequest, gameletResponse);
		}
	}

	private void finishInvoke(GameRequestImpl req, GameResponseImpl rsp) {
		req.setEndTime(System.currentTimeMillis());
		try {
			responseQueue.addResponse(rsp);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}

		// Stamped after the enqueue, which blocks while the queue is full, so responseTime minus
		// endTime measures that wait.
		req.setResponseTime(System.currentTimeMillis());
		if (logger.isDebugEnabled()) {
			logger.debug("ReqTime:" + req.getCreateTime() + "/" + req.getDispatchTime() + "/" + req.getEndTime() + "/" + req.getResponseTime());
		}
	}

}
