/*
 * Collects environment entries through setProperty, and on init logs them and builds a
 * JNDITemplate configured with them. start and destroy do nothing.
 */
package com.mibenia.sharp.container.res.jndi;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.JNDITemplate;
import com.mibenia.sharp.container.res.Resource;

import java.util.Properties;

public class JNDIResource implements Resource {
	
	private static Logger logger = 
		LoggerFactory.get( JNDIResource.class );
	
	private Properties properties = new Properties();
	private JNDITemplate jndiTemplate;
	
	public void setProperty( String key, String value ){
		// Properties is a Hashtable, so a null key or value throws NullPointerException.
		this.properties.put( key, value );
	}
	
	/**
	 * Returns null until init has run.
	 */
	public JNDITemplate getJNDITemplate() {
		return this.jndiTemplate;
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public void init() {
		logger.info( "init jndi resource using:" + this.properties );
		this.jndiTemplate = new JNDITemplate();
		this.jndiTemplate.setEnvironment( this.properties );
	}

	@Override
	public void start() {
	}

}
