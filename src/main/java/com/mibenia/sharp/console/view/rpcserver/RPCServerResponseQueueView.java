/*
 * Plots the RPC server request queue size, using the shared QueueView chart, under the name
 * "RPCServer-RequestQueue Size". The perspective docks it to the right of the other RPC queue
 * view.
 */
package com.mibenia.sharp.console.view.rpcserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.view.gameserver.QueueView;

public class RPCServerResponseQueueView extends QueueView {
	public static final String NAME = "RPCServer-RequestQueue Size";
	private static final long serialVersionUID = -6715957369242898830L;
	public RPCServerResponseQueueView() {
		setName(NAME);
		super.init();
	}

	@Override
	public double getData() {
		return MBeanManager.get().getRPCServerMXBean().getRequestQueueSize();
	}
}
