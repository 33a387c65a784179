/*
 * Sets the initial GameServer Monitor layout, which places the four queue and session charts in a
 * two-by-two grid of equal halves.
 */
package com.mibenia.sharp.console.view.gameserver;

import org.flexdock.perspective.LayoutSequence;
import org.flexdock.perspective.Perspective;

/**
 * GameServer监控Perspective
 * 
 */
public class GameServerMonitorPerspective extends Perspective {

	private static final long serialVersionUID = 8602637071757928756L;

	/**
	 * Perspective的构造函数，需要提供界面视图元素的初始布局顺序
	 */
	public GameServerMonitorPerspective() {
		super("GameServer Monitor", "GameServer Monitor");

		// 定义的初始布局顺序是指，将各个视图，按照指定的顺序依次排列

		// 4个视图，按两行两列排列，各自等分
		LayoutSequence seq = getInitialSequence(true);
		seq.add(GameServerRequestQueueView.NAME);
		// The first split puts the response queue chart to the right of the request queue chart,
		// so each takes half the width.
		seq.add(GameServerResponseQueueView.NAME, GameServerRequestQueueView.NAME, "EAST", 0.5f);
		// The next two splits fill the bottom row: session goes under request queue, then push
		// queue goes to the right of session.
		seq.add(GameServerSessionView.NAME,		 GameServerRequestQueueView.NAME, "SOUTH", 0.5f);
		seq.add(GameServerPushQueueView.NAME,	 GameServerSessionView.NAME, "EAST", 0.5f);
	}
}
