/*
 * Chooses which node from a pool serves a call; the round-robin implementation returns null when
 * no node is usable.
 */
package com.mibenia.sharp.container.invoker.ejb;

public interface LoadBalance {
	void addInvokerNode(InvokerNode node);
	
	InvokerNode getInvokerNode();
}
