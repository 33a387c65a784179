/*
 * Process-wide registry of ControllerManager instances keyed by resource root, the first path
 * segment after the context path. createControllerManager returns the existing manager for a root
 * or makes a new one. DispatchServlet looks managers up through getControllerManager. The holder
 * class creates the single instance on first use of get().
 */
package com.mibenia.sharp.webserver.framework;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class ControllerManagerFactory {
	private static Logger logger = LoggerFactory.get(ControllerManagerFactory.class); 
	private Map<String, ControllerManager> controllerManagerMap = new HashMap<String, ControllerManager>();
	
	private ControllerManagerFactory() {
		
	}

	public Map<String, ControllerManager> getControllerManagerMap() {
		return new HashMap<String, ControllerManager>(controllerManagerMap);
	}
	
	public ControllerManager createControllerManager(String resourceBase) {
		ControllerManager cm = controllerManagerMap.get(resourceBase);
		if(cm == null) {
			logger.info("create controller manager for resource root:" + resourceBase);
			cm = new ControllerManager();
		}
		// The put runs even when the manager already exists, rewriting the same mapping.
		controllerManagerMap.put(resourceBase, cm);
		return cm;
	}
	
	public ControllerManager getControllerManager(String resourceBase) {
		return controllerManagerMap.get(resourceBase);
	}
	
	private static class InstanceHolder {
		static ControllerManagerFactory factory = new ControllerManagerFactory();
	}
	
	public static ControllerManagerFactory get() {
		return InstanceHolder.factory;
	}
}
