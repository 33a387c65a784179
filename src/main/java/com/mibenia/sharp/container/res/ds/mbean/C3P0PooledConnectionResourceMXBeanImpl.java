/*
 * Management bean over a c3p0 pooled data source. Each getter reads one live pool statistic at
 * call time, and any SQLException from that read is rethrown as an unchecked
 * IllegalStateException.
 */
package com.mibenia.sharp.container.res.ds.mbean;

import java.sql.SQLException;

import com.mchange.v2.c3p0.PooledDataSource;

/**
 * c3p0连接池的MBean
 */
public class C3P0PooledConnectionResourceMXBeanImpl implements C3P0PooledConnectionResourceMXBean {

	private PooledDataSource dataSource;

	public C3P0PooledConnectionResourceMXBeanImpl(PooledDataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Only the message is carried over; the original SQLException and its cause are not attached
	 * to the new exception.
	 */
	private static IllegalStateException error(SQLException e) {
		return new IllegalStateException(e.getMessage());
	}

	public int getNumBusyConnections() {
		try {
			return dataSource.getNumBusyConnections();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public int getNumConnections() {
		try {
			return dataSource.getNumConnections();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public int getNumIdleConnections() {
		try {
			return dataSource.getNumIdleConnections();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public int getNumUnclosedOrphanedConnections() {
		try {
			return dataSource.getNumUnclosedOrphanedConnections();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	/**
	 * Each getter asks the pool at call time, so successive reads may differ while connections are
	 * in use.
	 */
	public int getNumUserPools() {
		try {
			return dataSource.getNumUserPools();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public int getThreadPoolNumActiveThreads() {
		try {
			return dataSource.getThreadPoolNumActiveThreads();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public int getThreadPoolNumIdleThreads() {
		try {
			return dataSource.getThreadPoolNumIdleThreads();
		} catch (SQLException e) {
			throw error(e);
		}
	}

	public int getThreadPoolNumTasksPending() {
		try {
			return dataSource.getThreadPoolNumTasksPending();
		} catch (SQLException e) {
			throw error(e);
		}
	}

}
