package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;

/**
 * 调用实际的实现类
 * 
 *
 */
public interface InvokeManager {
	/**
	 * 实际的业务调用
	 * 
	 * @param req
	 *            请求
	 * @return RPCResponse 响应
	 */
	public RPCResponse invoke(RPCRequest req);
}
