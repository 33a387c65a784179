/*
 * Implements the mail management view by reading each value from the wrapped MailResource when it
 * is called. Readings follow the live settings and counters instead of a snapshot taken at
 * construction.
 */
package com.mibenia.sharp.container.res.mail.mbean;

import com.mibenia.sharp.container.res.mail.MailResource;

public class MailResourceMXBeanImpl implements MailResourceMXBean {

	/**
	 * Never reassigned, so if null is passed in, every getter throws NullPointerException.
	 */
	private MailResource mailResource;
	
	public MailResourceMXBeanImpl( MailResource mailRes ){
		this.mailResource = mailRes;
	}
	
	@Override
	public String getMailServer() {
		return this.mailResource.getMailServer();
	}

	@Override
	public String getMailAccount() {
		return this.mailResource.getMailAccount();
	}

	@Override
	public String getMailUser() {
		return this.mailResource.getMailUser();
	}

	@Override
	public String getMailPassword() {
		return this.mailResource.getMailPassword();
	}

	@Override
	public long getSentCount() {
		return this.mailResource.getSentCount();
	}

	@Override
	public long getErrorCount() {
		return this.mailResource.getErrorCount();
	}

	@Override
	public int getMailPort() {
		return this.mailResource.getMailPort();
	}

}
