/*
 * Wraps a configured file path as a container resource. init builds the File and only logs whether
 * it exists, so a missing file never stops startup. start does nothing, and destroy only logs.
 */
package com.mibenia.sharp.container.res.file;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.Resource;

import java.io.File;

public class FileResource implements Resource {
	
	private static Logger logger = 
		LoggerFactory.get( FileResource.class );
	
	private String filePath;
	/**
	 * Stays null until init runs, so getFile returns null before then.
	 */
	private File file;
	
	public FileResource(){}
	
	public FileResource( String filePath ) {
		this.filePath = filePath;
	}
	
	@Override
	public void destroy() {
		logger.info( "destroy file resource:" + this.file );
	}

	@Override
	public void init() {
		// With the no-argument constructor and no setFilePath call, filePath is null and the File
		// constructor throws NullPointerException here.
		this.file = new File( this.filePath );
		if( this.file.exists() == false ) {
			logger.warn( this.filePath + " not exists" );
		}else {
			logger.info( "found file resource :" + this.file );
		}
	}

	@Override
	public void start() {
		
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public File getFile(){
		return this.file;
	}
	@Override
	public String toString() {
		return "FileResource [filePath=" + filePath + "]";
	}
}
