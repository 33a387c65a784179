/*
 * Serializable bean with a room's name, creation date, session count and auto-remove setting. It
 * holds no reference to the room, so its values do not change when the room does.
 */
package com.mibenia.sharp.gameserver.mbean;

import java.io.Serializable;
import java.util.Date;

/**
 * 房间信息,供JMX读取
 */
public class RoomInfo implements Serializable {
	private static final long serialVersionUID = 7577469015587460497L;
	private String name;
	private Date createDate;
	private int sessionCount;
	/**
	 * Records the room's setting only; nothing in this class acts on it.
	 */
	private boolean autoRemoveDisconnectSession;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getSessionCount() {
		return sessionCount;
	}

	public void setSessionCount(int sessionCount) {
		this.sessionCount = sessionCount;
	}

	public boolean isAutoRemoveDisconnectSession() {
		return autoRemoveDisconnectSession;
	}

	public void setAutoRemoveDisconnectSession(boolean autoRemoveDisconnectSession) {
		this.autoRemoveDisconnectSession = autoRemoveDisconnectSession;
	}
}
