/*
 * Gives every SessionLifecycleListener event an empty body. A listener can extend this and
 * override only the events it handles, such as sessionCreated or sessionDestroyed.
 */
package com.mibenia.sharp.gameserver;

public abstract class SessionLifecycleAdapter implements
		SessionLifecycleListener {

	@Override
	public void sessionDisConnected(GameSession session) {

	}

	@Override
	public void sessionReConnected(GameSession session) {

	}

	@Override
	public void sessionCreated(GameSession session) {

	}

	@Override
	public void sessionDestroyed(GameSession session) {

	}

	@Override
	public void sessionIdle(GameSession session) {

	}

	@Override
	public void sessionOpened(SessionChannal sc) {

	}

}
