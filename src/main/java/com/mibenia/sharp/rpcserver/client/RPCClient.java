/*
 * Turns an Invocation into an RPCRequest and sends it through a ClientConnector, built in the
 * constructor with its own RPCQueue. invoke waits for the response and rethrows a remote exception
 * as it is. invokeAsync returns once the request is sent. The principal and credentials from
 * setAPIKey are copied into every request built afterwards.
 */
package com.mibenia.sharp.rpcserver.client;

import com.mibenia.sharp.container.invoker.Invocation;
import com.mibenia.sharp.rpcserver.RPCRequest;
import com.mibenia.sharp.rpcserver.RPCResponse;
import com.mibenia.sharp.rpcserver.core.RPCException;

/**
 * RPC客户端,把Invocation发送给一个RPCServer
 *
 */
public class RPCClient {
	private ClientConnector connector;

	private ResponseHandler responseHandler;

	private String principal;

	private String credentials;

	public RPCClient(String host, int port, ClassLoader classLoader) {
		connector = new ClientConnector(host, port, new RPCQueue(), this, classLoader);
	}

	public void connect() throws ConnectionException {
		connector.connect();
	}

	public boolean isConnected() {
		return connector.isConnected();
	}

	/**
	 * 断开连接,停止客户端的线程
	 */
	public void dispose() {
		connector.dispose();
	}

	/**
	 * 连接可用
	 */
	public boolean isAvailable() {
		return isConnected();
	}

	/**
	 * 同步调用,返回远程结果或抛出远程异常
	 */
	public Object invoke(Invocation ip) throws Throwable {
		// A null response is taken to mean the connection closed before a reply arrived.
		RPCResponse rsp = connector.sendRequest(createRequest(ip));
		if (rsp == null) {
			throw new ConnectionException("connection closed before response.");
		}
		if (rsp.getException() != null) {
			// Rethrows the server-side Throwable itself, which is why invoke declares throws
			// Throwable.
			throw rsp.getException();
		}
		return rsp.getReturnObject();
	}

	/**
	 * 异步调用,不等待响应
	 */
	public void invokeAsync(Invocation ip) throws RPCException, ConnectionException {
		connector.sendRequestAsync(createRequest(ip));
	}

	private RPCRequest createRequest(Invocation ip) {
		RPCRequest req = new RPCRequest();
		req.setTargetClass(ip.getTargetClass().getName());
		req.setMethodName(ip.getMethodName());
		// Class objects are sent as their names, so an int parameter becomes "int" and a String
		// parameter becomes "java.lang.String".
		String[] types = new String[ip.getParameterTypes().length];
		for (int i = 0; i < types.length; i++) {
			types[i] = ip.getParameterTypes()[i].getName();
		}
		req.setParameterTypes(types);
		req.setParameters(ip.getArgs());
		req.setSession(ip.getSession());
		// These are read when each request is built, so setAPIKey affects only later calls. Both
		// are null if setAPIKey was never called.
		req.setPrincipal(principal);
		req.setCredentials(credentials);
		return req;
	}

	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * 设置APIKey
	 */
	public void setAPIKey(String principal, String credentials) {
		this.principal = principal;
		this.credentials = credentials;
	}
}
