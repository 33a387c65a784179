/*
 * Server side of a remote call: each Invocation received is passed to the container singleton, and
 * its result, or any thrown error, goes back to the caller.
 */
package com.mibenia.sharp.container.invoker.ejb;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.invoker.Invocation;

public class ActionInvokerBean implements ActionInvokerRemote {
	
	@Override
	public Object invoke(Invocation ip) throws Throwable {
        return Container.get().invoke(ip);
	}

}
