/*
 * Reply to a client request, tagged "response", carrying the request id it answers, a status code
 * sc, a status message sm and a result map rsp.
 */
package com.mibenia.sharp.gameserver.io.msg;

import java.util.HashMap;
import java.util.Map;

public class ResponseMessage extends BaseResponseMessage {
	/**
	 * Status codes sent in sc, 0 meaning success; GameServerHandler sends 3 for unparseable input
	 * and 4 for a request before authentication.
	 */
	public static final int CODE_OK = 0;
	public static final int CODE_APP_ERROR = 1;
	public static final int CODE_BIZ_ERROR = 2;
	public static final int CODE_BAD_MSG_FORMAT = 3;
	public static final int CODE_CAN_NOT_FOUND_SESSION = 4;
	private static final long serialVersionUID = 1267877131406415910L;
	private String ri;
	private int sc;
	private String sm;
	/**
	 * Starts as an empty map, so callers can put results into it directly through getRsp.
	 */
	private Map<String, Object> rsp = new HashMap<String, Object>();

	public ResponseMessage() {
		setT("response");
	}

	public String getRi() {
		return ri;
	}

	public void setRi(String ri) {
		this.ri = ri;
	}

	public int getSc() {
		return sc;
	}

	public void setSc(int sc) {
		this.sc = sc;
	}

	public String getSm() {
		return sm;
	}

	public void setSm(String sm) {
		this.sm = sm;
	}

	public Map<String, Object> getRsp() {
		return rsp;
	}

	public void setRsp(Map<String, Object> rsp) {
		this.rsp = rsp;
	}

	@Override
	public String toString() {
		return "ResponseMessage [ri=" + ri + ", sc=" + sc + ", sm=" + sm
				+ ", rsp=" + rsp + "]";
	}
}
