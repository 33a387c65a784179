/*
 * Remote view of the two lifecycle operations that ContainerLifecycleBean runs after construction
 * and before destruction.
 */
package com.mibenia.sharp.container.invoker.ejb;

public interface ContainerLifecycleRemote {
	void shutdownContainer();
	void startContainer();
}
