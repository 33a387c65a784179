/*
 * Receives JMX connection state changes relayed by MBeanFactory.
 */
package com.mibenia.sharp.jmxserver;

public interface ConnectionListener {
	public void connectionClosed();

	public void connectionOpened();

	public void connectionFailed();

	public void connectionNotifsLost();
}
