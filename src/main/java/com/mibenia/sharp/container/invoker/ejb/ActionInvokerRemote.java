package com.mibenia.sharp.container.invoker.ejb;

import com.mibenia.sharp.container.invoker.Invocation;

/**
 * Remote entry point that InvokerNode looks up through JNDI.
 */
public interface ActionInvokerRemote {
	/**
	 * 远程服务调用
	 * @param ip 调用包装对象
	 * @return 调用结果
	 * @throws Throwable 调用中出现的异常
	 */
	Object invoke(Invocation ip) throws Throwable;
}
