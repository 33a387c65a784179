/*
 * Read-only management view of a connection pool's counts: busy, total, idle and unclosed orphaned
 * connections, user pools, and its helper threads' active, idle and pending work.
 */
package com.mibenia.sharp.container.res.ds.mbean;

public interface C3P0PooledConnectionResourceMXBean {

	public abstract int getNumBusyConnections();

	public abstract int getNumConnections();

	public abstract int getNumIdleConnections();

	public abstract int getNumUnclosedOrphanedConnections();

	public abstract int getNumUserPools();

	public abstract int getThreadPoolNumActiveThreads();

	public abstract int getThreadPoolNumIdleThreads();

	public abstract int getThreadPoolNumTasksPending();

}
