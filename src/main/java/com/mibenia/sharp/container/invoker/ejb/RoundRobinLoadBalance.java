/*
 * Spreads calls over nodes in the order they were added and skips any node flagged unavailable.
 */
package com.mibenia.sharp.container.invoker.ejb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RoundRobinLoadBalance implements LoadBalance {
	private List<InvokerNode> nodeList;
	private AtomicInteger invokeCount;

	public RoundRobinLoadBalance(){
		nodeList = new ArrayList<>();
		invokeCount = new AtomicInteger();
	}
	
	@Override
	public void addInvokerNode(InvokerNode node) {
		// A new node counts as available at once, without waiting for its first 60-second check.
		node.setAvailable(true);
		this.nodeList.add(node);
	}

	@Override
	public InvokerNode getInvokerNode() {
		int next = invokeCount.getAndIncrement(), nodeCount = nodeList.size();
		if(nodeCount==0){
			return null;
		}
		
		// With 3 nodes and a counter value of 7, the search starts at index 1; if node 1 is down
		// it tries 2, then wraps to 0. Once the counter overflows, the remainder can be negative
		// (-2147483648 % 3 is -2), and abs turns it into 2.
		next = Math.abs(next % nodeCount);
		for (int i = next; i < nodeCount; i++) {
			InvokerNode node = nodeList.get(i);
			if (node.isAvailable()) {
				return node;
			}
		}
		for (int i = 0; i < next; i++) {
			InvokerNode node = nodeList.get(i);
			if (node.isAvailable()) {
				return node;
			}
		}
		// Reached when every node is unavailable.
		return null;
	}

}
