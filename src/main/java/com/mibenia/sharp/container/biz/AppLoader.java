/*
 * Turns an AppImage into an Application: it builds the app's class loader, finds the first class
 * marked with SharpApp and instantiates it.
 */
package com.mibenia.sharp.container.biz;

/**
 * 
 * 加载app
 * 
 */
public class AppLoader {
	private AppImage appImage;

	public AppLoader(AppImage image){
		this.appImage = image;
	}

	/**
	 * Classes are loaded without being initialized, in jar entry order, and the 6 characters
	 * stripped are ".class". The loader stays open only for a returned app. It is closed when no
	 * class matches or anything throws.
	 */
	public Application loadApplication() throws Exception{
		AppClassLoader appClassLoader = new AppClassLoader(appImage);
		Class<?> clazz = null;
		try{
			for(String clazzName:appImage.getAppClass()){
				clazz = Class.forName(clazzName.substring(0,clazzName.length()-6), false, appClassLoader);
				if(clazz.isAnnotationPresent(SharpApp.class)){
					Application appInstance =  (Application) clazz.newInstance();
					appInstance.setClassLoader(appClassLoader);
					return appInstance;
				}
			}
		}catch(Throwable e){
			appClassLoader.close();
			throw e;
		}
		appClassLoader.close();
		return null;
	}

}
