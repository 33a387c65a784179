/*
 * Sets the initial RPCServer Monitor layout: the two queue charts side by side on top, and the
 * view with id "Container-Performance" below the request-queue view.
 */
package com.mibenia.sharp.console.view.rpcserver;

import org.flexdock.perspective.LayoutSequence;
import org.flexdock.perspective.Perspective;

public class RPCServerMonitorPerspective extends Perspective {
	private static final long serialVersionUID = 8602637071757928756L;
	/**
	 * Perspective的构造函数，需要提供界面视图元素的初始布局顺序
	 */
	public RPCServerMonitorPerspective() {
		super("RPCServer Monitor", "RPCServer Monitor");
		LayoutSequence seq = getInitialSequence(true);
		seq.add(RPCServerRequestQueueView.NAME);
		seq.add(RPCServerResponseQueueView.NAME, RPCServerRequestQueueView.NAME, "EAST", 0.5f);
		// This view is named by its literal id instead of a NAME constant.
		seq.add("Container-Performance",  RPCServerRequestQueueView.NAME, "SOUTH", 0.5f);
	}
}
