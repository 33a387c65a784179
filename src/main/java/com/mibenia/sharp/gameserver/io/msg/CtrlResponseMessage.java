/*
 * Adds a server name, a numeric status code and a status message to the base response fields.
 * Until set, the code is 0 and both strings are null.
 */
package com.mibenia.sharp.gameserver.io.msg;

/**
 * 控制消息(Control.auth, Control.session)的基类 <br>
 * server: 服务器名称, sc: 状态码, sm: 状态信息
 */
public class CtrlResponseMessage extends BaseResponseMessage {
	private static final long serialVersionUID = -2651796127637395407L;
	private String server;
	private int sc;
	private String sm;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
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
}
