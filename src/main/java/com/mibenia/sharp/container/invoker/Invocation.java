/*
 * Records one action call: target interface, method name, parameter and return types, arguments
 * and session, and after the call its result, exception and elapsed time. ActionInvocationHandler
 * fills it in. It is Serializable, but the transient fields are left out, so a deserialized copy
 * carries only the name and type fields, args, session and elapsed time.
 */
package com.mibenia.sharp.container.invoker;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 一次Action调用
 * 
 */
public class Invocation implements Serializable {
	private static final long serialVersionUID = -6094236468262384513L;

	private Class<?> targetClass;
	private String methodName;
	private Class<?>[] parameterTypes;
	private Class<?> returnType;
	private Object[] args;
	private ActionSession session;
	/**
	 * Method, result and exception are transient, so they are null after deserialization while
	 * methodName and parameterTypes remain.
	 */
	private transient Method method;
	private transient Object ret;
	private transient Throwable exception;
	/**
	 * Milliseconds from just before the call to its end, set by ActionInvocationHandler whether
	 * the call succeeded or threw.
	 */
	private long elapseTime;

	public Class<?> getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Class<?>[] getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(Class<?>[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public Class<?> getReturnType() {
		return returnType;
	}

	public void setReturnType(Class<?> returnType) {
		this.returnType = returnType;
	}

	public Object[] getArgs() {
		return args;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public ActionSession getSession() {
		return session;
	}

	public void setSession(ActionSession session) {
		this.session = session;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public Object getRet() {
		return ret;
	}

	public void setRet(Object ret) {
		this.ret = ret;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}

	public long getElapseTime() {
		return elapseTime;
	}

	public void setElapseTime(long elapseTime) {
		this.elapseTime = elapseTime;
	}

	@Override
	public String toString() {
		// Args, result and exception are left out of this text.
		return "Invocation [targetClass=" + targetClass + ", methodName=" + methodName + ", parameterTypes="
				+ Arrays.toString(parameterTypes) + ", session=" + session + "]";
	}
}
