/*
 * One remote server in the balancer's pool. The availability flag is volatile because two sides
 * write it: a daemon thread started in the constructor rewrites it after a JNDI lookup every 60
 * seconds, and getInvoker clears it when a lookup fails. The flag starts false, but
 * RoundRobinLoadBalance sets it true when the node is added. The JNDI template is set after
 * construction, and the first check runs only after the first 60-second sleep.
 */
package com.mibenia.sharp.container.invoker.ejb;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.JNDITemplate;

public class InvokerNode {
	private static final Logger logger = LoggerFactory.get(InvokerNode.class);
	private static final String JNDI_NAME = "ActionInvokerBean/remote-com.mibenia.sharp.container.invoker.ejb.ActionInvokerRemote";

	private JNDITemplate jndiTemplate;
	private volatile boolean isAvailable;
	private String name;
	
	public InvokerNode(String name) {
		this.name = name;

		Thread availableCheckThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(60000);
						checkAvailable();
					} catch (InterruptedException e) {
						logger.error(e.getMessage(), e);
						// An interrupt ends the checker for good; after that, only getInvoker and
						// setAvailable change the flag.
						return;
					}
				}
			}
		});
		availableCheckThread.setName("AvailableChecker-" + name);
		availableCheckThread.setDaemon(true);
		availableCheckThread.start();
	}
	
	public String getName(){
		return name;
	}

	private void checkAvailable() {
		try {
			jndiTemplate.lookup(JNDI_NAME);
			logger.info("node:" + getName() +" available.");
			isAvailable = true;
		} catch (Throwable e) {
			logger.warn("node:" + getName() + " unavailable." + e.getMessage());
			isAvailable = false;
		}	
	}

	public ActionInvokerRemote getInvoker() throws Throwable{
		try {
			return (ActionInvokerRemote) jndiTemplate.lookup(JNDI_NAME);
		} catch (Exception e) {
			// The exception is still rethrown, so the current call fails; the balancer then skips
			// this node until the checker's next successful lookup.
			isAvailable = false;
			throw e;
		}
	}

	public JNDITemplate getJndiTemplate() {
		return jndiTemplate;
	}

	public void setJndiTemplate(JNDITemplate jndiTemplate) {
		this.jndiTemplate = jndiTemplate;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	@Override
	public String toString() {
		return "InvokerNode [isAvailable=" + isAvailable + ", name=" + name
				+ "]";
	}
	
	
}
