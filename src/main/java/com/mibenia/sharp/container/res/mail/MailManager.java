/*
 * Sends mail over SMTP with authentication and counts send attempts and failures. sendMail sets
 * the configured account as the sender and checks each address against a pattern. It then builds a
 * new Session from the server settings on every call and passes message building to sendMail0.
 * Library errors are wrapped: address errors become MailAddressException, other messaging errors
 * become MailException, and both raise the error count.
 */
package com.mibenia.sharp.container.res.mail;

import com.mibenia.sharp.util.StringUtil;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Authenticator;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailManager {
	
	private final static String MAIL_REGEX = 
			"^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
	
	private String mailServer;
	private int mailPort;
	private String mailUser;
	private String mailPassword;
	private String mailAccount;
	private AtomicLong sentCount;
	private AtomicLong errorCount;
	
	public MailManager(){
		// Port 25 is the standard SMTP port and is used unless setMailPort changes it.
		this.mailPort = 25;
		this.sentCount = new AtomicLong();
		this.errorCount = new AtomicLong();
	}

	/**
	 * The sender is checked first. A null recipient array is rejected, but an empty one passes,
	 * and null cc or bcc arrays are skipped.
	 */
	private void validateMail( Mail mail ) throws MailException {
		validateAddr( mail.getFrom() );
		
		if( mail.getTo() == null ){
			throw new MailException( "can not found recipients" );
		}
		
		validateAddr( mail.getTo() );
		validateAddr( mail.getCc() );
		validateAddr( mail.getBcc() );
	}
	
	private void validateAddr( String[] addrs ) throws MailException {
		if( addrs == null )
			return;
		
		// Null entries are skipped here, and sendMail0 skips them in the same way.
		for( String addr : addrs ){
			if( addr != null )
				validateAddr( addr );
		}
	}

	private void validateAddr( String addr ) throws MailException {
		if( StringUtil.match( MAIL_REGEX	, addr ) == false ){
			throw new MailException( "bad mail address:" + addr );
		}
	}

	public void sendMail( Mail mail ) throws MailException {
		// Any sender the caller set is overwritten, so every message goes out from the configured
		// account.
		mail.setFrom( this.mailAccount );
		validateMail( mail );
		
		Properties props = new Properties();
		props.put("mail.smtp.host", this.mailServer );
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", this.mailPort );

		Session session = Session.getInstance( props, authenticator );
		try{
			// The count rises before the send is attempted, so it counts failed attempts too.
			// Failures caught below also raise errorCount.
			this.sentCount.incrementAndGet();
			sendMail0( session, mail );
		}catch( AddressException e ){
			this.errorCount.incrementAndGet();
			throw new MailAddressException( e.getMessage(), e );
		}catch( MessagingException e ){
			this.errorCount.incrementAndGet();
			throw new MailException( e.getMessage(), e );
		}
	}

	private void sendMail0( Session session, Mail mail ) 
		throws AddressException, MessagingException {
		
		MimeMessage msg = new MimeMessage( session );

		msg.setFrom( new InternetAddress( mail.getFrom() ) );
		// getTo cannot be null here, because validateMail rejects that case before any Session is
		// built.
		for( String to : mail.getTo() ){
			if( to != null )
				msg.addRecipient( RecipientType.TO, new InternetAddress( to ) );
		}
		
		if( mail.getCc() != null ){
			for( String cc : mail.getCc() ){
				if( cc != null )
					msg.addRecipient( RecipientType.CC, new InternetAddress( cc ) );
			}
		}
		
		if( mail.getBcc() != null ){
			for( String bcc : mail.getBcc() ){
				if( bcc != null )
					msg.addRecipient( RecipientType.BCC, new InternetAddress( bcc ) );
			}
		}
		
		// The subject is encoded as UTF-8, so non-ASCII subjects survive.
		msg.setSubject( mail.getSubject(), "utf-8" );
		
		if( mail.getSentDate() != null ){
			msg.setSentDate( mail.getSentDate() );
		}
		
		MimeBodyPart content = new MimeBodyPart();
		// content type 2 is sent as HTML
		if( mail.getContentType() == 2 ){
			content.setText( mail.getContent(), "utf-8" );
			content.addHeader( "Content-Type", "text/html;charset=utf-8" );
		}else{
			// Any content type other than 2 goes out as the text/plain part that setText produces.
			content.setText( mail.getContent(), "utf-8" );
		}
		
		// The body is a single part inside a multipart container.
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart( content );
				
		msg.setContent( multipart );
		
		// Because mail.smtp.auth is true, the transport asks the session's authenticator for
		// credentials.
		Transport.send( msg );
	}

	public String getMailUser() {
		return mailUser;
	}

	public String getMailPassword() {
		return mailPassword;
	}

	public String getMailServer() {
		return mailServer;
	}

	public void setMailServer(String mailServer) {
		this.mailServer = mailServer;
	}

	public String getMailAccount() {
		return mailAccount;
	}

	public void setMailAccount(String mailAccount) {
		this.mailAccount = mailAccount;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public long getSentCount(){
		return this.sentCount.get();
	}
	
	public long getErrorCount(){
		return this.errorCount.get();
	}
	
	/**
	 * Reads the user and password through the getters each time credentials are requested. Values
	 * set after construction are used on the next send.
	 */
	private Authenticator authenticator = new Authenticator(){

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication( getMailUser(), getMailPassword() );
		}

	};
	
	@Override
	public String toString() {
		return "MailManager [mailServer=" + mailServer + ", mailPort="
				+ mailPort + ", mailUser=" + mailUser + ", mailPassword="
				+ mailPassword + ", mailAccount=" + mailAccount + "]";
	}
	
}
