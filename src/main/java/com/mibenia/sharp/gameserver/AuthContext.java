/*
 * Lets an AuthCallback read request parameters and the peer's host, address, port and random key.
 * It records the outcome through setSuccess, setPrincipal and setAttribute.
 */
package com.mibenia.sharp.gameserver;

/**
 * 认证上下文 <br>
 *
 */
public interface AuthContext {

	public String getParameter(String name);
	
	public void setSuccess(boolean flag);
	
	public void setPrincipal(String principal);
	
	public void setAttribute(String key,Object obj);
	
	public String getRemoteHost();
	
	public String getRandomKey();
	
	public String getRemoteAddr();
	
	public int getRemotePort();
}
