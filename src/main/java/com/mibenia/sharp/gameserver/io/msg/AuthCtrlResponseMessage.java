/*
 * Control reply for the "Control.auth" service, telling the client whether login succeeded and
 * which session id it got. The constructor already fills in server name, service id and current
 * date, so callers set only success, sessionId, ri and rk.
 */
package com.mibenia.sharp.gameserver.io.msg;

import com.mibenia.sharp.gameserver.GameServer;

import java.util.Date;

public class AuthCtrlResponseMessage extends CtrlResponseMessage {
	public static final int CODE_TOO_MANY_SESSIONS = 2;
	private static final long serialVersionUID = 2072058270210659358L;
	/**
	 * GameServerHandler compares incoming service ids with this value to let the one
	 * unauthenticated request through.
	 */
	public static final String SERVICE_ID = "Control.auth";
	public static final String KEY_USER_AGENT = "agent";
	private boolean success;
	private String sessionId;
	private String ri;
	private String rk;

	public AuthCtrlResponseMessage() {
		setServer(GameServer.SERVER_NAME);
		setSi(SERVICE_ID);
		setD(new Date());
	}

	public String getRk() {
		return rk;
	}

	public void setRk(String rk) {
		this.rk = rk;
	}

	public String getRi() {
		return ri;
	}

	public void setRi(String ri) {
		this.ri = ri;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
