package com.mibenia.sharp.container.invoker;

/**
 * 带有Session的Action
 * @see ActionSession
 * @see SessionInterceptor
 *
 */
public interface SessionAction {
	/**
	 * Gives the action read and write access to its ActionSession.
	 */
	ActionSession getSession();
	
	void setSession(ActionSession session);
}
