package com.mibenia.sharp.container.cmd;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 命令管理器
 * 
 */
public class CommandManager {
	private static Logger logger = LoggerFactory.get(CommandManager.class);
	private Map<String, Command> commandMap = new HashMap<String, Command>();

	/**
	 * 注册命令
	 * 
	 * @param cmd 命令字符串
	 * @param c 命令类
	 */
	public void registerCommand(String cmd, Command c) {
		// A second registration under the same name replaces the first.
		commandMap.put(cmd, c);
	}

	/**
	 * 执行命令
	 * @param cmd 命令字符串
	 * @param args 参数
	 * @return 结果对象
	 */
	public Object execute(String cmd, String[] args) {
		logger.info("execute command:" + cmd + " args:" + Arrays.toString(args));
		// Unknown names throw IllegalArgumentException rather than returning null.
		Command c = commandMap.get(cmd);
		if (c == null)
			throw new IllegalArgumentException("can not found commmand :" + cmd);
		return c.exceute(args);
	}

	/**
	 * 获得已注册的命令集合
	 * @return 命令集合
	 */
	public Map<String, Command> getCommands() {
		// Returns a copy, so changes made by callers neither add nor remove commands.
		return new HashMap<String, Command>(commandMap);
	}

}
