/*
 * Implemented to check a connection through AuthContext; it may throw any exception.
 */
package com.mibenia.sharp.gameserver;

/**
 * 认证回调接口 <br>
 *
 */
public interface AuthCallback {

	public void auth(AuthContext authCtx) throws Exception;
}
