/*
 * Carries one authentication attempt. Setters fill in the connection's address and the request
 * parameters. The outcome is reported through setSuccess, setPrincipal and setAttribute, and is
 * then read back with isSuccess, getPrincipal and getAttrMap.
 */
package com.mibenia.sharp.gameserver.core;

import com.mibenia.sharp.gameserver.AuthContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 认证上下文:客户端地址、Control.auth的参数,由AuthCallback填写结果 <br>
 * randomKey 在创建时生成,认证成功后交给客户端(rk)
 */
public class AuthContextImpl implements AuthContext {
	private String remoteHost;
	private String remoteAddr;
	private int remotePort;
	private Map<String, String> parameterMap = new HashMap<String, String>();
	private boolean success;
	private String principal;
	private Map<String, Object> attrMap = new HashMap<String, Object>();
	/**
	 * A 32-character hex string made from a random UUID with its four hyphens removed. It is fixed
	 * for the life of this object.
	 */
	private String randomKey = UUID.randomUUID().toString().replace("-", "");

	@Override
	public String getParameter(String name) {
		return parameterMap.get(name);
	}

	/**
	 * Replaces the map instead of copying it, so later changes by the caller show through
	 * getParameter.
	 */
	public void setParameterMap(Map<String, String> parameterMap) {
		this.parameterMap = parameterMap;
	}

	@Override
	public void setSuccess(boolean flag) {
		this.success = flag;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPrincipal() {
		return principal;
	}

	@Override
	public void setAttribute(String key, Object obj) {
		attrMap.put(key, obj);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, Object> getAttrMap() {
		return attrMap;
	}

	@Override
	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost) {
		this.remoteHost = remoteHost;
	}

	@Override
	public String getRandomKey() {
		return randomKey;
	}

	@Override
	public String getRemoteAddr() {
		return remoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	@Override
	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}
}
