/*
 * Parsed client request: service id si, request id ri, date d and parameter list rps. JSONReqUtil
 * fills it while scanning, and GameServerHandler copies it into a GameRequestImpl.
 */
package com.mibenia.sharp.gameserver.io.msg;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RequestMessage implements Serializable {
	private static final long serialVersionUID = -3339256531193270326L;
	private Date d;
	private String si;
	private String ri;
	/**
	 * Each entry is a two-element [key, value] array in arrival order; the parser appends through
	 * getRps, so the list must never be null.
	 */
	private List<String[]> rps = new LinkedList<String[]>();

	public Date getD() {
		return d;
	}

	public void setD(Date d) {
		this.d = d;
	}

	public String getSi() {
		return si;
	}

	public void setSi(String si) {
		this.si = si;
	}

	public String getRi() {
		return ri;
	}

	public void setRi(String ri) {
		this.ri = ri;
	}

	public List<String[]> getRps() {
		return rps;
	}

	public void setRps(List<String[]> rps) {
		this.rps = rps;
	}

	@Override
	public String toString() {
		return "RequestMessage [d=" + d + ", si=" + si + ", ri=" + ri
				+ ", rps=" + rps + "]";
	}
}
