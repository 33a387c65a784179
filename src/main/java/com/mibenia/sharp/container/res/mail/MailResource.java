/*
 * Container resource that owns a MailManager. It forwards configuration and counters to it and
 * passes sendMail through, with debug logging. init and destroy do nothing. start warns about a
 * missing server, account or user, logs the settings, and registers a management bean backed by
 * this resource with the container.
 */
package com.mibenia.sharp.container.res.mail;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.Resource;
import com.mibenia.sharp.container.res.mail.mbean.MailResourceMXBean;
import com.mibenia.sharp.container.res.mail.mbean.MailResourceMXBeanImpl;

public class MailResource implements Resource {
	
	private static Logger logger = 
			LoggerFactory.get( MailResource.class );
	
	/**
	 * Created in the constructor, so the setters work before any lifecycle step runs.
	 */
	private MailManager mailManager;
	
	public MailResource(){
		this.mailManager = new MailManager();
	}
	
	public void sendMail( Mail mail ) 
		throws MailException {
		// The guard skips building the message string when debug logging is off.
		if( logger.isDebugEnabled() ){
			logger.debug( "SendMail:" + mail );
		}
		this.mailManager.sendMail( mail );
	}
	
	public String getMailUser() {
		return mailManager.getMailUser();
	}

	public String getMailPassword() {
		return mailManager.getMailPassword();
	}

	public String getMailServer() {
		return mailManager.getMailServer();
	}

	public void setMailServer(String mailServer) {
		mailManager.setMailServer( mailServer );
	}

	public String getMailAccount() {
		return mailManager.getMailAccount();
	}

	public void setMailAccount(String mailAccount) {
		mailManager.setMailAccount( mailAccount );
	}

	public void setMailUser(String mailUser) {
		mailManager.setMailUser( mailUser );
	}

	public void setMailPassword(String mailPassword) {
		mailManager.setMailPassword( mailPassword );
	}

	public int getMailPort() {
		return mailManager.getMailPort();
	}

	public void setMailPort(int mailPort) {
		mailManager.setMailPort( mailPort );
	}

	public long getSentCount(){
		return this.mailManager.getSentCount();
	}
	
	public long getErrorCount(){
		return this.mailManager.getErrorCount();
	}
	
	@Override
	public void destroy() {
		
	}

	@Override
	public void init() {
	}

	@Override
	public void start() {
		// Missing settings only produce warnings, and start still goes on to register the bean.
		if( this.mailManager.getMailServer() == null ){
			logger.warn( "can not found mail server" );
		}
		
		if( this.mailManager.getMailAccount() == null ){
			logger.warn( "can not found mail account" );
		}
		
		if( this.mailManager.getMailUser() == null ){
			logger.warn( "can not found mail user" );
		}
		
		logger.info( "account:" + this.mailManager.getMailAccount() );
		logger.info( "server:" + this.mailManager.getMailServer() );
		logger.info( "user:" + this.mailManager.getMailUser() );
		
		// Every call to start registers a new bean wrapping this same instance.
		Container.get().registerMBean( new MailResourceMXBeanImpl( this ), 
				MailResourceMXBean.class );
	}

	@Override
	public String toString() {
		return "MailResource [mailManager=" + mailManager + "]";
	}
	
}
