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

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T> T create(Class<T> actionInterface) {
		if (!hasProxyObject(actionInterface)) {
			addProxyObject(actionInterface, createProxy(actionInterface, invocationHandler));
		}
		return (T) getProxyObject(actionInterface);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T> T createAsync(Class<T> actionInterface) {
		if (!hasAsyncProxyObject(actionInterface)) {
			if (!asyncInvocationHandler.isStart()) {
				asyncInvocationHandler.start();
			}
			addAsyncProxyObject(actionInterface, createProxy(actionInterface, asyncInvocationHandler));
		}
		return (T) getAsyncProxyObject(actionInterface);
	}

	public void setMaxAsyncQueueSize(int size) {
		asyncInvocationHandler.setMaxQueueSize(size);
	}
}
