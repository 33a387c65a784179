/*
 * Builds proxies whose calls go straight to the ActionFactory in this process. The synchronous
 * handler calls actionFactory.invoke on the caller's thread, through ActionInvocationHandler's
 * hooks. The asynchronous handler makes the same call through AsyncInvocationHandler. Both
 * handlers are created once in the constructor and shared by all interfaces.
 */
package com.mibenia.sharp.container.invoker.local;

import com.mibenia.sharp.container.invoker.AbstractProxyFactory;
import com.mibenia.sharp.container.invoker.ActionFactory;
import com.mibenia.sharp.container.invoker.ActionInvocationHandler;
import com.mibenia.sharp.container.invoker.AsyncInvocationHandler;
import com.mibenia.sharp.container.invoker.Invocation;

/**
 * 本地代理工厂,调用直接交给ActionFactory
 * 
 */
public class LocalProxyFactory extends AbstractProxyFactory {
	private ActionFactory actionFactory;
	private ActionInvocationHandler invocationHandler;
	private AsyncInvocationHandler asyncInvocationHandler;

	public LocalProxyFactory(ActionFactory actionFactory) {
		this.actionFactory = actionFactory;
		invocationHandler = new ActionInvocationHandler() {
			@Override
			protected Object invoke(Invocation ip) throws Throwable {
				return LocalProxyFactory.this.actionFactory.invoke(ip);
			}
		};
		asyncInvocationHandler = new AsyncInvocationHandler() {
			@Override
			protected Object invokeAsync(Invocation ip) throws Throwable {
				return LocalProxyFactory.this.actionFactory.invoke(ip);
			}
		};
	}

	@Override
	public <T> T create(Class<T> actionInterface) {
		return getOrCreate(actionInterface, invocationHandler);
	}

	@Override
	public <T> T createAsync(Class<T> actionInterface) {
		return getOrCreateAsync(actionInterface, asyncInvocationHandler);
	}

	public void setMaxAsyncQueueSize(int size) {
		// Changes the shared async handler, so the limit applies to every async proxy of this
		// factory.
		asyncInvocationHandler.setMaxQueueSize(size);
	}
}
