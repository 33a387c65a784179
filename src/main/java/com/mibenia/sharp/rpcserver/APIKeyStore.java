/*
 * Maps each principal to its credential string and checks incoming pairs against them. An empty
 * store accepts every call; otherwise both values must be non-null and exactly match a stored
 * pair.
 */
package com.mibenia.sharp.rpcserver;

import java.util.HashMap;
import java.util.Map;

public class APIKeyStore {
	private Map<String, String> apiKeyMap;

	public APIKeyStore() {
		apiKeyMap = new HashMap<String, String>();
	}

	public void addAPIKey(String principal, String credentials) {
		apiKeyMap.put(principal, credentials);
	}

	public boolean check(String principal, String credentials) {
		if (apiKeyMap.isEmpty())
			return true;

		if (principal == null || credentials == null)
			// security check ,client must always send authentication info.
			return false;

		String storedCredentials = apiKeyMap.get(principal);

		if (storedCredentials == null)
			// no principal.
			return false;

		return storedCredentials.equals(credentials);
	}
}
