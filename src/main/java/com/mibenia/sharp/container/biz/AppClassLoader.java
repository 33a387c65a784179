/*
 * Class loader over an AppImage's main jar and lib jars that also resolves native libraries from
 * the image's lib directory.
 */
package com.mibenia.sharp.container.biz;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 应用classloader
 * 
 */
public class AppClassLoader extends URLClassLoader{
	private AppImage image;

	public AppClassLoader(URL[] urls) {
		super(urls);
	}

	public AppClassLoader(AppImage image){
		super(image.getURLs());
		this.image = image;
	}

	/**
	 * Tries the exact name, then the platform file name, e.g. "foo" becomes "libfoo.so" on Linux
	 * or "foo.dll" on Windows. Null lets the JVM fall back to its default library search.
	 */
	@Override
	protected String findLibrary(String name) {
		String lib = image.getNativeLibrary(name);
		if(lib!=null){
			return lib;
		}else if(image.getNativeLibrary(System.mapLibraryName(name))!=null){
			return image.getNativeLibrary(System.mapLibraryName(name));
		}
		return null;
	}

	public String toString() {
		return "AppClassLoader [image=" + image + "]";
	}


}
