/*
 * Adapter for SessionChannal that forwards string writes to a MINA IoSession, which must be set
 * through setIoSession before any write.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.gameserver.SessionChannal;

import org.apache.mina.core.session.IoSession;

public class SessionChannalImpl implements SessionChannal {

	private IoSession ioSession;

	public void write(String msg) {
		ioSession.write(msg);
	}

	public IoSession getIoSession() {
		return ioSession;
	}

	public void setIoSession(IoSession ioSession) {
		this.ioSession = ioSession;
	}

}
