/*
 * Serializable description of one remote call. It names the target class and method as strings and
 * gives the parameter types as class names so the matching overload can be found. It also carries
 * the argument values, the caller's action session, API key credentials, an async flag and a start
 * time. Each argument and the session must themselves be serializable, or Java serialization fails
 * with NotSerializableException.
 */
package com.mibenia.sharp.rpcserver;

import com.mibenia.sharp.container.invoker.ActionSession;

import java.io.Serializable;
import java.util.Arrays;

/**
 * RPC请求,序列化后发送给RPCServer
 *
 */
public class RPCRequest implements Serializable {
	private static final long serialVersionUID = 2946151794460187394L;

	/**
	 * Defaults to 0, since no code in this class assigns it.
	 */
	private long id;
	private String targetClass;
	private String methodName;
	/**
	 * Parallel to parameters: entry i names the declared type of argument i.
	 */
	private String[] parameterTypes;
	private Object[] parameters;
	private ActionSession session;
	private String principal;
	/**
	 * Sent with every request; toString leaves it out, so logging a request does not print it.
	 */
	private String credentials;
	private boolean async;
	private long startTime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String[] getParameterTypes() {
		return parameterTypes;
	}

	public void setParameterTypes(String[] parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}

	public ActionSession getSession() {
		return session;
	}

	public void setSession(ActionSession session) {
		this.session = session;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getCredentials() {
		return credentials;
	}

	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		// Argument values and the session are left out as well, so only names and flags appear.
		return "RPCRequest [id=" + id + ", targetClass=" + targetClass + ", methodName=" + methodName
				+ ", parameterTypes=" + Arrays.toString(parameterTypes) + ", principal=" + principal + ", async=" + async + "]";
	}
}
