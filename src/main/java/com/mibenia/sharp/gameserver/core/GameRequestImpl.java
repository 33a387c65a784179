/*
 * Holds one client request as it moves through the server. The container is fixed at construction,
 * and the service id, request id, parameters and session are set afterwards. Four millisecond
 * timestamps mark creation, dispatch, end and response. Only createTime is set here; a dispatch,
 * end or response time that is still 0 means that stage has not been recorded.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.gameserver.GameContainer;
import com.mibenia.sharp.gameserver.GameRequest;
import com.mibenia.sharp.gameserver.GameSession;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个客户端请求:服务Id、请求Id、参数以及处理过程的时间点 <br>
 */
public class GameRequestImpl implements GameRequest {
	private GameContainer container;
	private GameSession session;
	private String requestId;
	private String serviceId;
	private Date date;
	/**
	 * LinkedHashMap keeps insertion order, so getParameterNames and toString list parameters as
	 * they were set. Setting a name again replaces its value but keeps its first position.
	 */
	private Map<String, String> parameters = new LinkedHashMap<String, String>();
	private long createTime;
	private long dispatchTime;
	private long endTime;
	private long responseTime;

	public GameRequestImpl(GameContainer container) {
		this.container = container;
		// Creation time in wall-clock milliseconds, the baseline for the later timestamps.
		this.createTime = System.currentTimeMillis();
	}

	@Override
	public GameContainer getContainer() {
		return container;
	}

	@Override
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	@Override
	public String[] getParameterNames() {
		// Returns a fresh array. A request with no parameters yields a zero-length array, not
		// null.
		return parameters.keySet().toArray(new String[parameters.size()]);
	}

	@Override
	public boolean containsParameter(String name) {
		return parameters.containsKey(name);
	}

	public Map<String, String> getParameters() {
		// Returns the live map, so changes made through it affect getParameter and
		// containsParameter.
		return parameters;
	}

	@Override
	public GameSession getSession() {
		return session;
	}

	public void setSession(GameSession session) {
		this.session = session;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getDispatchTime() {
		return dispatchTime;
	}

	public void setDispatchTime(long dispatchTime) {
		this.dispatchTime = dispatchTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	@Override
	public String toString() {
		return "GameRequestImpl [requestId=" + requestId + ", serviceId=" + serviceId + ", parameters=" + parameters + "]";
	}
}
