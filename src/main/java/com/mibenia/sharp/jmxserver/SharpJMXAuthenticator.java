/*
 * Checks JMX login credentials against an in-memory map from principal to password. When no
 * principals have been added, every client is accepted.
 */
package com.mibenia.sharp.jmxserver;

import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXAuthenticator;
import javax.security.auth.Subject;

public class SharpJMXAuthenticator implements JMXAuthenticator {
	private Map<String, String> principalMap = new HashMap<String, String>();

	public void addPrincipal(String principal, String credentials) {
		this.principalMap.put(principal, credentials);
	}

	@Override
	public Subject authenticate(Object obj) {
		if (principalMap.isEmpty()) {
			return new Subject();
		}
		// The credentials are expected to be a String array holding the user name, then the
		// password. Any other object type throws ClassCastException.
		String[] credentials = (String[]) obj;
		if (credentials[0] == null || credentials[1] == null) {
			throw new SecurityException("bad credentials:" + credentials[0]);
		}
		String pwd = this.principalMap.get(credentials[0]);
		if (pwd == null) {
			throw new SecurityException("bad credentials:" + credentials[0]);
		}
		if (!pwd.equals(credentials[1])) {
			throw new SecurityException("bad credentials:" + credentials[0]);
		}
		// An empty Subject is returned, with no principals attached to identify the user.
		return new Subject();
	}
}
