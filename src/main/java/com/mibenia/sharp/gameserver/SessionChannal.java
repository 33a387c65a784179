/*
 * A channel that takes a whole message as one string; sessionOpened receives it.
 */
package com.mibenia.sharp.gameserver;

public interface SessionChannal {
	public void write(String msg);
}
