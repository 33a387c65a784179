package com.mibenia.sharp.container.invoker;

/**
 * 调用拦截器
 * 
 */
public interface InvokeInterceptor {
	/**
	 * 在调用之前调用
	 * @param ip 调用对象
	 */
	void beforeInvoke(Invocation  ip);

	/**
	 * 在调用成功之后立即调用
	 * @param ip 调用对象
	 */
	void afterInvoke(Invocation  ip);

	/**
	 * 在调用之后最后执行
	 * @param ip 调用对象
	 */
	void endInvoke(Invocation  ip);

	/**
	 * 在调用错误后调用
	 * @param ip 调用对象
	 */
	void onError(Invocation  ip);
}
