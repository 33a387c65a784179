/*
 * Fields shared by outgoing messages: service id si, timestamp d and a type tag t that subclasses
 * set in their constructors, such as "response" or "push". The message factories serialize these
 * along with each subclass's own fields.
 */
package com.mibenia.sharp.gameserver.io.msg;

import java.io.Serializable;
import java.util.Date;

public class BaseResponseMessage implements Serializable {
	private static final long serialVersionUID = 1470507477408393670L;
	private String si;
	private Date d;
	private String t;

	public String getSi() {
		return si;
	}

	public void setSi(String si) {
		this.si = si;
	}

	public Date getD() {
		return d;
	}

	public void setD(Date d) {
		this.d = d;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
