/*
 * Charts the GameServer request queue size as one line, using the shared Start/Stop chart from
 * QueueView.
 */
package com.mibenia.sharp.console.view.gameserver;

import com.mibenia.sharp.console.MBeanManager;

/**
 * GameServer的RequestQueue大小监控视图
 * 
 */
public class GameServerRequestQueueView extends QueueView {

	public static final String NAME = "GameServer-RequestQueue Size";

	private static final long serialVersionUID = -6715957369242898830L;

	public GameServerRequestQueueView() {
		// NAME must be set before init, because init uses getName as the chart title and series
		// name.
		setName(NAME);
		super.init();
	}

	@Override
	public double getData() {
		return MBeanManager.get().getGameServerMXBean().getRequestQueueSize();
	}
}
