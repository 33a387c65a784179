package com.mibenia.sharp.gameserver.mbean;

import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.util.List;
import java.util.Map;

/**
 * GameServerMXBean.
 * 该类是JMX导出类。可以通过JConsole或者JMX API获取该类信息。
 * 
 * getXXX方法可以取出信息
 *
 */
public interface GameServerMXBean {
	
	/**
	 * GameServer当前版本号。
	 * @return 版本号
	 */
	String getVersion();
	
	/**
	 * GameServer服务器名称。
	 * @return 服务器名称
	 */
	String getServerName();
	
	/**
	 * 获取服务列表
	 * @return 服务列表
	 */
	List<String> getServiceList();
	
	/**
	 * 绑定端口号，用于TCP端监听
	 * @return 端口号
	 */
	int getPort();
	
	/**
	 * session空闲时间设置
	 * 
	 * @return idleTime 空闲时间
	 */
	int getIdleTime();
	
	/**
	 * 是否启用数据压缩
	 * @return 是否启用压缩
	 */
	boolean isEnableCompression();
	
	/**
	 * 是否启用黑名单策略
	 * @return 是否启用黑名单策略
	 */
	boolean isEnableBlackList();
	
	/**
	 * 最大请求队列长度。
	 * @return 最大请求队列长度
	 */
	int getMaxRequestQueueSize();
	
	/**
	 * 最大返回队列长度。
	 * @return 最大返回队列长度
	 */
	int getMaxResponseQueueSize();
	
	/**
	 * 最大允许session数目。
	 * @return 最大session数目
	 */
	int getMaxSessionCount();
	
	/**
	 * 最大推送队列长度。
	 * @return 推送队列长度
	 */
	int getMaxPushQueueSize();
	
	/**
	 * 请求队列长度。
	 * @return 请求队列当前长度
	 */
	int getRequestQueueSize();
	
	/**
	 * 返回队列长度。
	 * @return 返回队列当前长度
	 */
	int getResponseQueueSize();
	
	/**
	 * 推送队列长度。
	 * @return 推送队列当前长度
	 */
	int getPushQueueSize();
	
	/**
	 * 请求处理线程池核心线程数。
	 * @return 线程池核心线程数
	 */
	int getCorePoolSize();
	
	/**
	 * 请求处理线程池最大线程数。
	 * @return 线程池最大线程数
	 */
	int getMaxPoolSize();
	
	/**
	 * 返回定时线程池大小
	 * @return 定时器线程池大小
	 */
	int getScheduleThreadPoolSize();
	
	/**
	 * 当前session数目。
	 * @return session数目
	 */
	int getSessionCount();
	
	/**
	 * 当前已经掉线的空闲session数目
	 * @return session数目
	 */
	int getDisConnectedIdleSessionCount();
	
	/**
	 * 获取所有session,返回内容为所有session综合信息。
	 * @return 所有session综合信息
	 */
	SessionInfo[] getSessions();
	/**
	 * 获取已经掉线的session信息
	 * @return 所有session综合信息
	 */
	SessionInfo[] getDisConnectedIdleSessions();
	
	/**
	 * 获取指定session信息
	 * @param id Session Id
	 * @return Session信息
	 */
	SessionInfo getSession(String id);
	
	/**
	 * 获取指定房间所有session，返回内容为session综合信息。
	 * @param id 房间Id
	 * @return session综合信息列表
	 */
	SessionInfo[] getSessionByRoom(String id);
	
	/**
	 * 获取当前房间数目。
	 * @return 房间数目
	 */
	int getRoomCount();
	
	/**
	 * 获取所有房间，返回房间的综合信息列表。
	 * @return 房间综合信息
	 */
	RoomInfo[] getRooms();
	
	/**
	 * 获取指定前缀的房间数据
	 * @param prefix 指定前缀
	 * @return 房间综合信息
	 */
	RoomInfo[] getRooms(String prefix);
	
	/**
	 * 清除请求队列
	 */
	void clearRequestQueue();
	
	/**
	 * 清除推送队列
	 */
	void clearPushQueue();
	
	/**
	 * 清除回复队列
	 * 
	 * 所有返回信息将被直接丢弃。
	 */
	void clearResponseQueue();
	
	/**
	 * 掉线Session空闲时间
	 * @return 空闲时间
	 */
	int getDisConnIdleTime();
	
	
	/**
	 * 使指定Session失效。
	 * @param id Session Id
	 * @return 找到该Session时返回true
	 */
	boolean invalidateSession(String id);
	
	
	/**
	 * 获取请求丢弃数目。
	 * 
	 * 常用于监控队列长度是否已经不能满足业务需求。
	 * @return 请求丢弃数目
	 */
	long getDroppedRequestCount();
	
	/**
	 * 获取请求数目。
	 * @return 请求数目
	 */
	long getRequestCount();
	
	/**
	 * 获取返回数目。
	 * @return 返回数目
	 */
	long getResponseCount();
	
	/**
	 * 获取总体性能监控结果。
	 * @return 性能监控结果
	 */
	PerformanceMonitorInfo getPerformanceMonitor();
	
	/**
	 * 获取每个方法的性能监控结果
	 * @return 性能监控结果
	 */
	Map<String,PerformanceMonitorInfo> getAllPerformanceMonitors(); 
	
	
	/**
	 * 获取指定方法的性能监控结果
	 * @return 性能监控结果
	 */
	PerformanceMonitorInfo getPerformanceMonitor(String method);
	
	/**
	 * 获取session属性
	 * @param sessionId session Id
	 * @return session属性列表
	 */
	Map<String, String> getSessionAttribute(String sessionId);
	
	/**
	 * 获取房间属性
	 * @param roomId 房间Id
	 * @return 房间属性列表
	 */
	Map<String, String> getRoomAttribute(String roomId);
	
	/**
	 * 清理SessionId对应的所有属性
	 * @param sessionId Session Id
	 * @return 会话属性导出
	 */
	Map<String,String> clearSessionAttributes(String sessionId);
	
	/**
	 * 清理RoomId对应的所有属性
	 * @param roomId Room Id
	 * @return 房间属性导出
	 */
	Map<String,String> clearRoomAttributes(String roomId);
	
	/**
	 * 清理Session关联属性，并导出属性成为字串
	 * @param sessionId Session Id
	 * @param attributeId attributeKey
	 * @return 属性字串
	 */
	String clearSessionAttribute(String sessionId, String attributeId);
	
	/**
	 * 清理Room关联属性，并导出属性成为字串
	 * @param roomId Room Id
	 * @param attributeId attribute Key
	 * @return 属性字串
	 */
	String clearRoomAttribute(String roomId, String attributeId);
}
