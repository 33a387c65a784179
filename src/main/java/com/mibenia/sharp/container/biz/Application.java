/*
 * Base class for a loaded app. The container calls startUp and shutDown on it and stores the app's
 * own class loader on it.
 */
package com.mibenia.sharp.container.biz;

/**
 * 
 * 应用
 * 
 */
public abstract class Application {
	private AppClassLoader classLoader;

	public abstract void startUp();

	public abstract void shutDown();

	public AppClassLoader getClassLoader() {
		return classLoader;
	}

	public void setClassLoader(AppClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public String getVersion(){
		return getClass().getPackage().getImplementationVersion();
	}

}
