/*
 * Serializable session sent along with invocations. Each new instance gets a random UUID as its id
 * unless setSessionId replaces it, and the principal stays null until set.
 */
package com.mibenia.sharp.container.invoker;

import java.io.Serializable;
import java.util.UUID;

/**
 * Action会话,随调用传递给SessionAction
 * 
 */
public class ActionSession implements Serializable {
	private static final long serialVersionUID = 4471385125829617245L;

	private String sessionId = UUID.randomUUID().toString();
	private String principal;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	@Override
	public String toString() {
		return "ActionSession [sessionId=" + sessionId + ", principal=" + principal + "]";
	}
}
