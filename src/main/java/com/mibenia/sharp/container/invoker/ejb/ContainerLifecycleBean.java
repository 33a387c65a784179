/*
 * Ties the container to this bean's lifecycle: after construction it initializes and then starts
 * the container singleton, and before destruction it destroys it. A startup failure is logged and
 * rethrown unchecked, so bean creation fails; a shutdown failure is only logged.
 */
package com.mibenia.sharp.container.invoker.ejb;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class ContainerLifecycleBean implements ContainerLifecycleRemote {
	private static final Logger logger = LoggerFactory.get(ContainerLifecycleBean.class);
	
	private void initApp() throws Exception{
		Container.get().init();
		Container.get().start();
	}

	@Override
	@PreDestroy
	public void shutdownContainer() {
		logger.info("shutdown container ...");
		try {
			Container.get().destroy();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	}

	@Override
	@PostConstruct
	public void startContainer() {
		try {
			logger.info("start container ...");
			initApp();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			throw new RuntimeException(e);
		}
	}

}
