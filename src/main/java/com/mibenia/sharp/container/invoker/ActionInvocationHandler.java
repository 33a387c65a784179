/*
 * Turns each call on an action proxy into an Invocation record and hands it to the subclass's
 * invoke, with hook methods around the call. The hooks run as beforeInvoke, then invoke, then
 * onError on failure, and afterInvoke always last with the elapsed time already set.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.Container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Action代理的调用处理器,把方法调用包装为Invocation
 * 
 */
public abstract class ActionInvocationHandler implements InvocationHandler {

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// equals, hashCode and toString from Object are answered here by proxy identity, so they
		// never reach invoke.
		if (method.getDeclaringClass() == Object.class) {
			if (method.getName().equals("equals")) {
				return proxy == args[0];
			}
			if (method.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			return "Proxy[" + proxy.getClass().getInterfaces()[0].getName() + "]@" + getClass().getSimpleName();
		}
		Invocation ip = new Invocation();
		ip.setTargetClass(method.getDeclaringClass());
		ip.setMethodName(method.getName());
		ip.setParameterTypes(method.getParameterTypes());
		ip.setReturnType(method.getReturnType());
		// A no-argument call gives null args; an empty array is stored instead.
		ip.setArgs(args == null ? new Object[0] : args);
		ip.setMethod(method);
		ip.setSession(Container.get().getSession(false));

		long startTime = System.currentTimeMillis();
		beforeInvoke(ip);
		try {
			Object ret = invoke(ip);
			ip.setRet(ret);
			return ret;
		} catch (Throwable e) {
			ip.setException(e);
			// onError sees the exception already set, and the same Throwable is rethrown to the
			// caller.
			onError(ip);
			throw e;
		} finally {
			// Set before afterInvoke so that hook can read it; e.g. a call lasting 40 ms records
			// 40.
			ip.setElapseTime(System.currentTimeMillis() - startTime);
			afterInvoke(ip);
		}
	}

	/**
	 * 调用前
	 */
	public void beforeInvoke(Invocation ip) {
	}

	/**
	 * 调用后(成功或失败)
	 */
	public void afterInvoke(Invocation ip) {
	}

	/**
	 * 调用出错
	 */
	protected void onError(Invocation ip) {
	}

	/**
	 * 实际调用
	 */
	protected abstract Object invoke(Invocation ip) throws Throwable;
}
