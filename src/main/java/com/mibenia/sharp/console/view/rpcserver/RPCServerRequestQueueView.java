/*
 * Plots the RPC server response queue size, using the shared QueueView chart, under the name
 * "RPCServer-ResponseQueue Size". The perspective uses this class's NAME as the anchor for the
 * top-left slot.
 */
package com.mibenia.sharp.console.view.rpcserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.view.gameserver.QueueView;

public class RPCServerRequestQueueView extends QueueView {
	public static final String NAME = "RPCServer-ResponseQueue Size";
	private static final long serialVersionUID = -6715957369242898830L;
	public RPCServerRequestQueueView() {
		setName(NAME);
		super.init();
	}

	@Override
	public double getData() {
		return MBeanManager.get().getRPCServerMXBean().getResponseQueueSize();
	}
}
