/*
 * Caches one dynamic proxy per action interface, in separate maps for synchronous and asynchronous
 * proxies, so each proxy is built once around a subclass's handler. Subclasses implement create
 * and createAsync by passing their handler to getOrCreate or getOrCreateAsync. Those check the
 * map, build a java.lang.reflect.Proxy on first use and return the cached one afterwards. The
 * notification listener is only stored here for subclasses to use.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.notif.NotificationListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代理工厂基类,缓存同步和异步代理对象
 * 
 */
public abstract class AbstractProxyFactory {
	/**
	 * Keyed by interface; each value is a proxy implementing that interface.
	 */
	private Map<Class<?>, Object> proxyActionMap = new ConcurrentHashMap<Class<?>, Object>();
	private Map<Class<?>, Object> asyncProxyActionMap = new ConcurrentHashMap<Class<?>, Object>();
	protected NotificationListener notificationListener;

	public abstract <T> T create(Class<T> actionInterface);

	public abstract <T> T createAsync(Class<T> actionInterface);

	public void setNotificationListener(NotificationListener l) {
		this.notificationListener = l;
	}

	public Map<Class<?>, Object> getProxyActionMap() {
		// Returns a copy, so callers cannot change the cache.
		return new HashMap<Class<?>, Object>(proxyActionMap);
	}

	public Map<Class<?>, Object> getAsyncProxyActionMap() {
		return new HashMap<Class<?>, Object>(asyncProxyActionMap);
	}

	/**
	 * 获取或创建同步代理
	 */
	@SuppressWarnings("unchecked")
	protected synchronized <T> T getOrCreate(Class<T> actionInterface, InvocationHandler handler) {
		// The method is synchronized so that two threads asking for the same interface at once get
		// the same proxy rather than each building one.
		if (!hasProxyObject(actionInterface)) {
			addProxyObject(actionInterface, createProxy(actionInterface, handler));
		}
		return (T) getProxyObject(actionInterface);
	}

	/**
	 * 获取或创建异步代理,第一次时启动异步执行线程
	 */
	@SuppressWarnings("unchecked")
	protected synchronized <T> T getOrCreateAsync(Class<T> actionInterface, AsyncInvocationHandler handler) {
		if (!hasAsyncProxyObject(actionInterface)) {
			// The async handler is started before its first proxy is handed out; later interfaces
			// sharing that handler find it already started.
			if (!handler.isStart()) {
				handler.start();
			}
			addAsyncProxyObject(actionInterface, createProxy(actionInterface, handler));
		}
		return (T) getAsyncProxyObject(actionInterface);
	}

	protected Object createProxy(Class<?> actionInterface, InvocationHandler handler) {
		// The proxy is defined in the interface's own class loader and implements only that
		// interface.
		return Proxy.newProxyInstance(actionInterface.getClassLoader(), new Class<?>[] { actionInterface }, handler);
	}

	protected boolean hasProxyObject(Class<?> actionInterface) {
		return proxyActionMap.containsKey(actionInterface);
	}

	protected void addProxyObject(Class<?> actionInterface, Object proxy) {
		proxyActionMap.put(actionInterface, proxy);
	}

	protected Object getProxyObject(Class<?> actionInterface) {
		return proxyActionMap.get(actionInterface);
	}

	protected boolean hasAsyncProxyObject(Class<?> actionInterface) {
		return asyncProxyActionMap.containsKey(actionInterface);
	}

	protected void addAsyncProxyObject(Class<?> actionInterface, Object proxy) {
		asyncProxyActionMap.put(actionInterface, proxy);
	}

	protected Object getAsyncProxyObject(Class<?> actionInterface) {
		return asyncProxyActionMap.get(actionInterface);
	}
}
