/*
 * Synchronous remote call path: LogInvocationHandler wraps invoke with logging, and invoke picks
 * an available node round-robin, looks up its remote invoker through JNDI, and forwards the
 * Invocation. addServer registers one node per server, each with a JBoss naming client environment
 * aimed at host:port.
 */
package com.mibenia.sharp.container.invoker.ejb;

import com.mibenia.sharp.container.invoker.Invocation;
import com.mibenia.sharp.container.invoker.LogInvocationHandler;
import com.mibenia.sharp.container.invoker.NoAvaiableNodeException;
import com.mibenia.sharp.container.invoker.ServerInfo;
import com.mibenia.sharp.container.res.JNDITemplate;

import javax.naming.Context;

public class RemoteInvocationHandler extends LogInvocationHandler {
	protected JNDITemplate jndiTemplate;
	private LoadBalance loadBalance;

	public RemoteInvocationHandler() {
		// 轮询函数
		loadBalance = new RoundRobinLoadBalance();
	}

	@Override
	protected Object invoke(Invocation ip) throws Throwable {
		InvokerNode node = loadBalance.getInvokerNode();
		if (node == null) {
			throw new NoAvaiableNodeException("no avaiable node.");
		}
		// java.lang.reflect.Method is not serializable, so it is cleared before the invocation is
		// sent; this changes the caller's Invocation object.
		ip.setMethod(null);//远程发送前清空Method
		// A failed lookup marks the node unavailable and the error propagates; this method does
		// not retry on another node.
		return node.getInvoker().invoke(ip);
	}

	public void addServer(ServerInfo info) {
		loadBalance.addInvokerNode(createNode(info));
	}

	private InvokerNode createNode(ServerInfo info) {
		InvokerNode node = new InvokerNode(info.getFullName());

		JNDITemplate jt = new JNDITemplate();
		jt.getEnvironment().put(Context.INITIAL_CONTEXT_FACTORY,
				"org.jnp.interfaces.NamingContextFactory");
		jt.getEnvironment().put(Context.URL_PKG_PREFIXES,
				"org.jboss.naming:org.jnp.interfaces");
		jt.getEnvironment().put(Context.PROVIDER_URL,
				info.getHost() + ":" + info.getPort());
		node.setJndiTemplate(jt);
		return node;
	}
}
