/*
 * Test InvokeManager that only logs the request at info level and returns an empty response
 * carrying the request id, without running any business code.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;

/**
 * TEST 调用实际的实现类
 * 
 *
 */
public class LogInvokeManager implements InvokeManager {
	private static Logger logger = LoggerFactory
			.get(LogInvokeManager.class);

	/**
	 * 实际的业务调用
	 * 
	 * @param req
	 *            请求
	 * @return RPCResponse 响应
	 */
	@Override
	public RPCResponse invoke(RPCRequest req) {
		// do nothing now
		if (logger.isInfoEnabled()) {
			logger.info(req);
		}
		RPCResponse rsp = new RPCResponse();
		rsp.setId(req.getId());
		return rsp;
	}
}
