/*
 * Supplies QueueView with the web server's accept queue size, read from the web server MXBean on
 * each getData call.
 */
package com.mibenia.sharp.console.view.webserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.view.gameserver.QueueView;

public class WebServerAcceptQueueView extends QueueView {

	public static final String NAME = "WebServer-AcceptQueue";

	private static final long serialVersionUID = -6715957369242898830L;

	public WebServerAcceptQueueView() {
		setName(NAME);
		super.init();
	}

	@Override
	public double getData() {
		// Reads the live value each call; nothing is cached here.
		return MBeanManager.get().getWebServerMXBean().getAcceptQueueSize();
	}

}
