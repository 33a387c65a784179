/*
 * Plain email message: sender, recipient lists, subject, body, content kind and sent date, all set
 * through setters without checks. toString lists every field except the body.
 */
package com.mibenia.sharp.container.res.mail;

import java.util.Arrays;
import java.util.Date;

/**
 * 邮件,发件人由MailResource的mailAccount填写
 */
public class Mail {
	
	private String from;
	/**
	 * The to, cc and bcc arrays are stored and returned as the same array objects, so changing an
	 * array after setting it changes the mail.
	 */
	private String[] to;
	private String[] cc;
	private String[] bcc;
	private String subject;
	private String content;
	// 2: HTML, 其他: 纯文本
	private int contentType;
	/**
	 * Null unless setSentDate is called.
	 */
	private Date sentDate;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String[] getBcc() {
		return bcc;
	}

	public void setBcc(String[] bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	@Override
	public String toString() {
		return "Mail [from=" + from + ", to=" + Arrays.toString(to) + ", cc="
				+ Arrays.toString(cc) + ", bcc=" + Arrays.toString(bcc)
				+ ", subject=" + subject + ", contentType=" + contentType
				+ ", sentDate=" + sentDate + "]";
	}
	
}
