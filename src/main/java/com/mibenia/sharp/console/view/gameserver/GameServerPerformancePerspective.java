/*
 * Sets the initial GameServer Performance layout, which places the call-time chart and the
 * throughput chart side by side.
 */
package com.mibenia.sharp.console.view.gameserver;

import org.flexdock.perspective.LayoutSequence;
import org.flexdock.perspective.Perspective;

/**
 * GameServer性能监控Perspective
 * 
 */
public class GameServerPerformancePerspective extends Perspective {

	private static final long serialVersionUID = 8602637071757928756L;

	/**
	 * Perspective的构造函数，需要提供界面视图元素的初始布局顺序
	 */
	public GameServerPerformancePerspective() {
		super("GameServer Performance", "GameServer Performance");

		// 定义的初始布局顺序是指，将各个视图，按照指定的顺序依次排列

		// 2个视图，从左至右依次排列，各自等宽
		LayoutSequence seq = getInitialSequence(true);
		seq.add(GameServerPerformanceView.NAME);
		// Docking EAST with ratio 0.5 gives the throughput chart the right half.
		seq.add(GameServerThroughtputView.NAME, GameServerPerformanceView.NAME, "EAST", 0.5f);
	}
}
