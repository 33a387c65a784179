/*
 * Scans an applications directory in which each subdirectory is one app, and records for each app
 * its single main jar, the jars in its lib folder and its native libraries. load builds one
 * AppImage per subdirectory by calling loadOne, which fills the fields. The getters, getURLs and
 * getAppClass then read that state, so they only give results after loadOne has succeeded. A
 * missing folder, main jar or lib directory aborts the load with AppImageException.
 */
package com.mibenia.sharp.container.biz;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * 包,包含了应用的依赖jar,so
 * 
 */
public class AppImage {
	private static Logger logger = LoggerFactory.get(AppImage.class);
	private String path;
	private String name;
	private List<URL> libraryList = new ArrayList<URL>();
	/**
	 * Maps a native library's file name, e.g. "libfoo.so", to its absolute path.
	 * AppClassLoader.findLibrary looks names up here.
	 */
	private Map<String,String> nativeLibrary = new HashMap<String, String>();
	private URL appJar;

	/**
	 * Only direct subdirectories become images and plain files are ignored. The first app that
	 * fails to load stops the whole load.
	 */
	public static List<AppImage> load(String path) throws AppImageException{
		List<AppImage> imageList = new ArrayList<AppImage>();
		File appDir = new File(path);
		if(!appDir.exists()){
			throw new AppImageException("app dir not exists:"+path);
		}
		logger.info("found app dir:"+path);
		for(File app:appDir.listFiles()){
			if(app.isDirectory()){
				AppImage image = new AppImage();
				image.loadOne(app.getAbsolutePath());
				imageList.add(image);
			}
		}
		return imageList;
	}
	
	/**
	 * Reads the main jar's entries and turns each class file path into a dotted name that still
	 * ends in ".class", e.g. "com/a/B.class" becomes "com.a.B.class". Callers strip the suffix.
	 * Any read error is wrapped in AppImageException.
	 */
	public List<String> getAppClass() throws AppImageException{
		List<String> appClass = new ArrayList<String>();
		JarInputStream jis = null;
		try{
			jis = new JarInputStream(new FileInputStream(new File(appJar.toURI())));
			JarEntry entry = null;
			while((entry = jis.getNextJarEntry())!=null){
				String name = entry.getName();
				if(name.endsWith(".class")){
					appClass.add(name.replace('/', '.'));
				}
			}
		}catch(Exception e){
			throw new AppImageException(e);
		}finally{
			if(jis!=null){
				try {
					jis.close();
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		return appClass;
	}

	public void loadOne(String path) throws AppImageException{
		this.path = path;
		File appFolder = new File(path);
		if(!appFolder.exists()){
			throw new AppImageException("can not found app in:"+path);
		}
		logger.info("found app:"+appFolder);
		name = appFolder.getName();

		File[] jarFiles = appFolder.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String name) {
				// Any jar whose name starts with the folder name counts, e.g. "order-1.0.jar" in
				// folder "order". A second match fails the load below.
				return name.startsWith(AppImage.this.name)&&name.endsWith(".jar");
			}
		});
		if(jarFiles==null||jarFiles.length==0){
			throw new AppImageException("can not found app jar:"+name+"-[version].jar");
		}else if(jarFiles.length!=1){
			StringBuilder sb = new StringBuilder();
			for(File f:jarFiles){
				sb.append(f.getAbsolutePath()+"\n");
			}
			throw new AppImageException("too many app jar files:"+sb);
		}else{
			try {
				appJar = jarFiles[0].toURI().toURL();
			} catch (MalformedURLException e) {
				throw new AppImageException(e);
			}
			logger.info("found app jar:"+jarFiles[0].getAbsolutePath());
		}
		
		File libDir = new File(appFolder,"lib");
		if(!libDir.exists()){
			throw new AppImageException("can not found lib dir:"+libDir.getAbsolutePath());
		}
		logger.info("found lib directory:"+libDir.getAbsolutePath());
		
		for(File jar:libDir.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String name) {
				return name.endsWith(".jar");
			}
		})){
			logger.info("found jar:"+jar.getAbsolutePath());
			try {
				libraryList.add(jar.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new AppImageException(e);
			}
		}

		// Native files are keyed by their bare file name, so lookups must use the full name
		// including prefix and extension.
		for(File nativeLib:libDir.listFiles(new FilenameFilter() {
			
			public boolean accept(File dir, String name) {
				return name.endsWith(".so") || name.endsWith(".dll");
			}
		})){
			logger.info("found native lib:"+nativeLib.getAbsolutePath());
			nativeLibrary.put(nativeLib.getName(), nativeLib.getAbsolutePath());
		}
		
	}

	public String getName() {
		return name;
	}

	public List<URL> getLibraryList() {
		return libraryList;
	}

	public Map<String, String> getNativeLibrarys() {
		return nativeLibrary;
	}

	public String getNativeLibrary(String name){
		return nativeLibrary.get(name);
	}

	/**
	 * The main jar comes first, so URLClassLoader finds its classes before same-named classes in
	 * lib jars.
	 */
	public URL[] getURLs(){
		ArrayList<URL> urls = new ArrayList<URL>();
		urls.add(appJar);
		urls.addAll(libraryList);
		return urls.toArray(new URL[urls.size()]);
	}

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "AppImage [path=" + path + ", name=" + name + "]";
	}
}
