/*
 * Runs one request on a pool thread. It first checks the principal and credentials against the
 * APIKeyStore, then either builds an AuthException response or delegates to the InvokeManager. The
 * finally block stamps the end time and, unless the request is async, queues the response so the
 * ResponseThread writes it back on the originating IoSession.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.APIKeyStore;
import com.mibenia.sharp.rpcserver.AuthException;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;

public class InvokeWorker implements Runnable {
	private static Logger logger = LoggerFactory.get(InvokeWorker.class);

	protected RPCRequestSession requestSession;
	private InvokeManager invokeManager;
	private ResponseQueue responseQueue;
	private APIKeyStore apiKeyStore;

	public InvokeWorker(InvokeManager invokeManager, RPCRequestSession requestSession,
			ResponseQueue responseQueue, APIKeyStore apiKeyStore) {
		this.requestSession = requestSession;
		this.invokeManager = invokeManager;
		this.responseQueue = responseQueue;
		this.apiKeyStore = apiKeyStore;
	}

	@Override
	public void run() {
		RPCResponseSession rspSession = new RPCResponseSession();
		RPCResponse rsp = null;
		try {
			RPCRequest req = requestSession.getRequest();

			// 先验证用户名和密码
			if (!apiKeyStore.check(req.getPrincipal(), req.getCredentials())) {
				String msg = "bad client:" + req.getPrincipal();
				logger.warn(msg);
				rsp = new RPCResponse();
				// The request id is copied so the client can match the rejection to its call.
				rsp.setId(req.getId());
				rsp.setException(new AuthException(msg));
			} else {
				rsp = invokeManager.invoke(requestSession.getRequest());
			}
			rspSession.setResponse(rsp);
			rspSession.setSession(requestSession.getSession());
		} finally {
			// The end time is recorded even when the check or the invocation throws.
			requestSession.setEndTime(System.currentTimeMillis());
			// Async requests get no reply at all, and that includes authentication failures.
			if (!requestSession.getRequest().isAsync()) {// 如果不是异步,则需要返回响应
				finishInvoke(rspSession);
			}
		}

	}

	private void finishInvoke(RPCResponseSession rsp) {
		responseQueue.addResponse(rsp);
	}

}
