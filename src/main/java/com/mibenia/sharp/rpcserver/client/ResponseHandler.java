package com.mibenia.sharp.rpcserver.client;

/**
 * Called on the client's single notify thread, one push at a time. Only the push's return object
 * is passed in.
 */
public interface ResponseHandler {
	/**
	 * Receive response. 接收到服务器通知，需要执行处理的逻辑。
	 * 
	 * @param returnobject
	 */
	public void receiveResponse(Object returnobject);
}
