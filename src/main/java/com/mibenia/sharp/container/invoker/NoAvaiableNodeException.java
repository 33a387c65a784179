/*
 * Unchecked error raised by the remote invocation handlers when the load balancer hands back no
 * node.
 */
package com.mibenia.sharp.container.invoker;

public class NoAvaiableNodeException extends RuntimeException {
	private static final long serialVersionUID = 1192569980550840982L;

	public NoAvaiableNodeException(String msg){
    	super(msg);
    }
}
