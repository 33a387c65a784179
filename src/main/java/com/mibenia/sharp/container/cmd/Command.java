package com.mibenia.sharp.container.cmd;

/**
 * 
 * 命令接口，用来给remoteServer复杂操作系统提供的命令操作
 * 
 */
public interface Command {
	/**
	 * 执行操作
	 * 
	 * @param args 操作参数
	 * @return 结果
	 */
	public Object exceute(String[] args);
}
