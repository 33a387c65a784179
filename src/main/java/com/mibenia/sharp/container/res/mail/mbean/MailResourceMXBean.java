/*
 * Management view of a mail resource's connection settings, credentials, and sent and error
 * counters.
 */
package com.mibenia.sharp.container.res.mail.mbean;

public interface MailResourceMXBean {

	public String getMailServer();
	public int getMailPort();
	public String getMailAccount();
	public String getMailUser();
	public String getMailPassword();
	public long getSentCount();
	public long getErrorCount();
	
}
