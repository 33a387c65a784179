/*
 * Resolves the request's target class and parameter types by name through the ActionFactory, then
 * builds an Invocation with the arguments, method name and session and runs it through the
 * factory. Any Throwable is stored in the response rather than thrown, so the caller gets a
 * response that carries the request id.
 */
package com.mibenia.sharp.rpcserver.core;

import com.mibenia.sharp.container.invoker.ActionFactory;
import com.mibenia.sharp.container.invoker.Invocation;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;

/**
 * 使用ActionFactory作为后台调用管理
 * 
 *
 */
public class ActionFactoryInvokeManager implements InvokeManager {
	private ActionFactory actionFactory = null;

	public ActionFactoryInvokeManager(ActionFactory actionFactory) {
		super();
		this.actionFactory = actionFactory;
	}

	@Override
	public RPCResponse invoke(RPCRequest req) {
		RPCResponse rsp = new RPCResponse();
		rsp.setId(req.getId());
		try {
			Class<?> clazz = actionFactory.getClass(req.getTargetClass());

			String[] typeNames = req.getParameterTypes();
			// Types are kept in the same order as the names; an empty name array means a method
			// with no parameters.
			Class<?>[] parameterTypes = new Class[typeNames.length];
			for (int i = 0; i < typeNames.length; i++) {
				parameterTypes[i] = actionFactory.getClass(typeNames[i]);
			}
			Invocation ip = new Invocation();
			ip.setArgs(req.getParameters());
			ip.setMethodName(req.getMethodName());
			ip.setParameterTypes(parameterTypes);
			ip.setTargetClass(clazz);
			ip.setSession(req.getSession());
			Object ret = actionFactory.invoke(ip);
			rsp.setReturnObject(ret);
		} catch (Throwable e) {
			// Because this catches Throwable, errors such as a missing class are also sent back to
			// the client inside the response.
			rsp.setException(e);
		}
		return rsp;
	}
}
