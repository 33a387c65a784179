/*
 * Results are stored as key and value pairs, one setResponse call per entry.
 */
package com.mibenia.sharp.gameserver;

/**
 * GameResponse 用作保存服务处理后的返回结果 <br>
 */
public interface GameResponse {

	public void setResponse(String key, Object obj);
}
