/*
 * Callbacks for the before, after and error stages of a service call, each given that call's
 * ServiceContext.
 */
package com.mibenia.sharp.gameserver;

public interface GameService {

	void beforeService(ServiceContext ctx);

	void afterService(ServiceContext ctx);

	void onError(ServiceContext ctx,Throwable e);
	
}
