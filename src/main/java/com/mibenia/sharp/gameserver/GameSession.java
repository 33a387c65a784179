/*
 * A client's session state: id and principal; creation, last access and disconnect dates;
 * connection status and validity; a string-keyed attribute map; peer address details; joined room
 * names; and sent, received and exception counters. A lifecycle listener is set through
 * setSessionLifecycleListener and removed with a call that takes no argument.
 */
package com.mibenia.sharp.gameserver;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface GameSession {
	public String getId();

	public String getPrincipal();
	
	public Date getLastAccessDate();
	
	public Date getCreateDate();
	
	public Date getDisconnectDate();
	
	public boolean isConnected();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);
	
	public Object removeAttribute(String key);
	
	public Map<String, Object> removeAllAttributes();
	
	public Map<String, Object> getAttributes();

	public void invalidate();
	
	public boolean isValidate();
	
	public void setSessionLifecycleListener(SessionLifecycleListener listener);
	
	public void removeSessionLifecycleListener();
	
    public String getRemoteHost();
	
	public int getRemotePort();
	
	public String getRemoteAddr();
	
	public List<String> getJoinedRooms();
	
	public String getUserAgent();
	
	public long getSentPackageCount();
	
	public long getReceivePackageCount();
	
	public long getExceptionCount();
	
	public String getSessionInfo();
	
	public void setSessionInfo(String sessionInfo);
	
	public String getRandomKey();
	
}
