/*
 * Server-initiated message tagged "push" whose payload object is serialized as is into the output.
 */
package com.mibenia.sharp.gameserver.io.msg;

public class PushMessage extends BaseResponseMessage {
	private static final long serialVersionUID = -4180182221102487029L;
	private Object payload;

	public PushMessage() {
		setT("push");
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
