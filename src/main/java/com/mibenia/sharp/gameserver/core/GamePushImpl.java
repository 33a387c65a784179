/*
 * Carries one outgoing push, the target IoSession, a service id and an arbitrary payload, through
 * plain setters and getters; toString shows the service id and payload but not the session.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.gameserver.GamePush;

import org.apache.mina.core.session.IoSession;

public class GamePushImpl implements GamePush {
	private IoSession ioSession;
	private String serviceId;
	private Object payload;
	

	@Override
	public void setPayload(Object payload) {
		this.payload = payload;
	}
	
	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

	public Object getPayload() {
		return payload;
	}

	public String getServiceId() {
		return serviceId;
	}

	@Override
	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public String toString() {
		return "GamePushImpl [serviceId=" + serviceId + ", payload="
				+ payload + "]";
	}
	
}
