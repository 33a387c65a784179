package com.mibenia.sharp.container.biz;

/**
 * 
 * 服务
 * 
 */
public abstract class Server {
	/**
	 * 启动
	 */
	public abstract void startUp();

	/**
	 * 停止
	 */
	public abstract void shutDown();

	/**
	 * 输出当前状态
	 */
	public abstract String dump();
}
