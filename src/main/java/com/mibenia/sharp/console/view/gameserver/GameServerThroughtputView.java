/*
 * Charts GameServer throughput as the number of invocations since the previous sample, worked out
 * from the running invoke count in the performance monitor.
 */
package com.mibenia.sharp.console.view.gameserver;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

/**
 * GameServer的处理效率统计
 * 
 */
public class GameServerThroughtputView extends QueueView {

	public static final String NAME = "GameServer-Throughput";

	private static final long serialVersionUID = -6715957369242898830L;

	long lastCount = -1;
	
	public GameServerThroughtputView() {
		setName(NAME);
		super.init();
	}
	
	/**
	 * Called from QueueView.init as the y-axis label; it matches the update period of 2 set there.
	 */
	protected String getValueLabel() {
		return "count/2 seconds";
	}

	@Override
	public double getData() {
		PerformanceMonitorInfo info = MBeanManager.get().getGameServerMXBean().getPerformanceMonitor();
		// With -1 as the sentinel, the first sample only records a baseline and plots 0. For
		// example, counts of 100 then 130 plot 0, then 30.
		if (lastCount == -1) {
			lastCount = info.getInvokeCount();
			return 0;
		}
		long now = info.getInvokeCount();
		long count = now - lastCount;
		
		lastCount = now;
		return count;
	}
}
