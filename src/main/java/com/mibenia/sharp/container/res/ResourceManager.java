/*
 * Holds named resources and drives their lifecycle. Resources are registered first, then
 * initResource, startResource and destroyResource each walk the map and call the matching method
 * on every resource. Each per-resource call logs and swallows any Exception, so one failing
 * resource does not stop the others. Because the map is a HashMap, resources are visited in no
 * defined order, not in registration order. The two snapshot getters return copies, so callers
 * cannot change the registry through them.
 */
package com.mibenia.sharp.container.res;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统资源管理器,不应当允许创建多个实例,但本类不是单例.
 * 用于存储资源,以及资源的初始化与销毁.
 */
public class ResourceManager {
	private static Logger logger = LoggerFactory.get(ResourceManager.class);
	/**
	 * Name-to-resource registry; it is not synchronized, so registration should finish before the
	 * lifecycle calls.
	 */
	private Map<String, Resource> resourceMap = new HashMap<String, Resource>();
	
	/**
	 * 注册资源,必须早于init之前注册好.
	 * @param name 资源名称
	 * @param res 资源对像实例
	 */
	public void registerResource(String name, Resource res) {
		logger.info("register resource:" + name + "[" +res.getClass().getName()+"]");
		// A duplicate name only logs a warning and replaces the earlier resource, which then gets
		// no further init, start or destroy calls.
		if (resourceMap.containsKey(name)) {
			logger.warn("resource with name:" + name +"[" +res.getClass().getName()+"]"+ " already exists.replace it");
		}
		resourceMap.put(name, res);
	}
	/**
	 * 获取系统资源
	 * @param name 资源名称
	 * @return 资源对象,不存在时为null
	 */
	public Resource getResource(String name) {
		return resourceMap.get(name);
	}
	
	/**
	 * 初始化所有资源
	 */
	public void initResource() {
		logger.info("try to init resource.total:" + resourceMap.size() + " resource(s)");
		// The lifecycle methods call the resource methods, not the map; with an empty map they
		// only log a total of 0.
		for (Map.Entry<String,Resource> e : resourceMap.entrySet()) {
			initResource(e.getKey(),e.getValue());
		}
	}
	
	/**
	 * 启动资源
	 */ 
	public void startResource() {
		logger.info("try to start resource.total:" + resourceMap.size() + " resource(s)");
		for (Map.Entry<String,Resource> e : resourceMap.entrySet()) {
			startResource(e.getKey(),e.getValue());
		}
	}
	
	/**
	 * 销毁所有资源
	 */
	public void destroyResource() {
		logger.info("try to destroy resource.total:" + resourceMap.size() + " resource(s)");
		for (Map.Entry<String,Resource> e : resourceMap.entrySet()) {
			destroyResource(e.getKey(),e.getValue());
		}
	}
	
	private void initResource(String name,Resource r) {
		try {
			logger.info("init resource:" + name + "[" + r.getClass().getName() + "] start");
			r.init();
			logger.info("init resource:" + name + "[" + r.getClass().getName() + "] done.");
		} catch (Exception e) {
			logger.error("init resource:" + name + "[" + r.getClass().getName() + "] error.", e);
		}
	
	}
	
	private void startResource(String name,Resource r) {
		try {
			logger.info("start resource:" + name+"[" + r.getClass().getName() + "] start");
			r.start();
			logger.info("start resource:" + name+"[" + r.getClass().getName() + "] done.");
		} catch (Exception e) {
			logger.error("start resource:" + name+"[" + r.getClass().getName() + "] error.", e);
		}
	}
	
	private void destroyResource(String name,Resource r) {
		try {
			logger.info("destroy resource:" + name + "[" + r.getClass().getName()+"] start");
			r.destroy();
			logger.info("destroy resource:" + name  + "[" + r.getClass().getName()+"] done.");
		} catch (Exception e) {
			logger.error("destroy resource:" + name + "[" + r.getClass().getName()+"] error.", e);
		}
	}
	
	/**
	 * 获取所有资源的快照.
	 * 列表中保留的是资源对象的引用.
	 * @return 资源列表的快照
	 */
	public List<Resource> getResources(){
		// This is a new list of the same resource objects, so changing the list does not affect
		// the registry.
		return new ArrayList<Resource>(resourceMap.values());
	}
	
	/**
	 * 获取资源表的快照.
	 * @return 一个HashMap的快照
	 */
	public Map<String,Resource> getResourceMap(){
		
		// This is a shallow copy: the map is new, but the values are the live resource instances.
		return new HashMap<String, Resource>(resourceMap);
	}

}
