/*
 * Collects a service's result for one request: key/value pairs added with setResponse, or an
 * exception, together with the request id, the service id and the connection the reply is written
 * to.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.gameserver.GameResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * 服务处理结果,由ResponseThread写回客户端 <br>
 */
public class GameResponseImpl implements GameResponse {
	private IoSession ioSession;
	private String requestId;
	private String serviceId;
	private Throwable exception;
	/**
	 * A later setResponse with the same key overwrites the earlier value. The HashMap keeps no
	 * order and is not synchronized.
	 */
	private Map<String, Object> responseMap = new HashMap<String, Object>();

	@Override
	public void setResponse(String key, Object obj) {
		responseMap.put(key, obj);
	}

	public Map<String, Object> getResponseMap() {
		// Returns the live map, not a copy.
		return responseMap;
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
