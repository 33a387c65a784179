/*
 * Base for database connection resources that gives each thread a transaction shared across
 * resources. Two thread-locals hold the transaction depth and the connections opened per resource
 * inside it. The caller drives a transaction as beginTransaction, work, commitTransaction or
 * rollbackTransaction, then endTransaction. Only the outermost level commits and finally restores
 * and closes the connections. Outside a transaction getConnection just returns a new real
 * connection, and the caller closes it.
 */
package com.mibenia.sharp.container.res.ds;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.Resource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据库连接资源.
 * 事务中(TransactionInterceptor)同一线程从同一资源拿到的是同一个连接,
 * 由事务结束时提交或回滚并关闭.
 */
public abstract class ConnectionResource implements Resource {

    private static Logger logger = LoggerFactory.get(ConnectionResource.class);

    /**
     * 当前线程的事务深度,嵌套的事务方法由最外层提交
     */
    private static final ThreadLocal<int[]> transactionDepth = new ThreadLocal<int[]>();

    /**
     * 当前线程事务中的连接
     */
    private static final ThreadLocal<Map<ConnectionResource, Connection>> transactionConnections = new ThreadLocal<Map<ConnectionResource, Connection>>();

    /**
     * 获取连接,事务中返回线程绑定的连接
     */
    public Connection getConnection() {
        // Outside a transaction each call gets its own connection, which the caller must close.
        if (!isInTransaction()) {
            return getRealConnection(false);
        }
        Map<ConnectionResource, Connection> connections = transactionConnections.get();
        // Connections are keyed by resource, so two resources used in one transaction give two
        // separate connections, each committed on its own.
        Connection conn = connections.get(this);
        if (conn == null) {
            conn = getRealConnection(true);
            try {
                // Auto-commit is switched off before the connection is stored; if that fails, the
                // connection is closed and never recorded, so endTransaction will not touch it.
                conn.setAutoCommit(false);
            } catch (SQLException e) {
                try {
                    conn.close();
                } catch (SQLException e1) {
                    logger.error("close connection error:" + e1.getMessage(), e1);
                }
                throw new DataStoreException(e);
            }
            connections.put(this, conn);
        }
        return conn;
    }

    protected abstract Connection getRealConnection(boolean needTransaction);

    /**
     * 当前线程是否在事务中,事务中的连接不能由DAO关闭
     */
    public static boolean isInTransaction() {
        return transactionDepth.get() != null;
    }

    public static void beginTransaction() {
        // The depth is a one-element array so nested calls can change it in place without setting
        // the thread-local again.
        int[] depth = transactionDepth.get();
        if (depth == null) {
            // Example: begin gives 1, nested begin 2; commit at 2 returns; end brings it to 1;
            // commit at 1 commits; end reaches 0 and closes.
            transactionDepth.set(new int[] { 1 });
            transactionConnections.set(new LinkedHashMap<ConnectionResource, Connection>());
        } else {
            depth[0]++;
        }
    }

    public static void commitTransaction() {
        int[] depth = transactionDepth.get();
        // Only the outermost level commits; without an active transaction this does nothing.
        if (depth == null || depth[0] > 1) {
            return;
        }
        // The LinkedHashMap commits in first-use order; the first failing commit throws and the
        // later connections are left uncommitted until endTransaction closes them.
        for (Connection conn : transactionConnections.get().values()) {
            try {
                conn.commit();
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        }
    }

    public static void rollbackTransaction() {
        // Unlike commit, rollback acts at any depth, so an inner rollback undoes the work of the
        // whole transaction.
        if (!isInTransaction()) {
            return;
        }
        for (Connection conn : transactionConnections.get().values()) {
            try {
                conn.rollback();
            } catch (SQLException e) {
                // A failed rollback is only logged so the remaining connections still get rolled
                // back.
                logger.error("rollback error:" + e.getMessage(), e);
            }
        }
    }

    /**
     * 结束事务,最外层关闭所有连接
     */
    public static void endTransaction() {
        int[] depth = transactionDepth.get();
        if (depth == null) {
            return;
        }
        // Inner levels only decrement; the connections stay open until the count reaches 0.
        if (--depth[0] > 0) {
            return;
        }
        for (Connection conn : transactionConnections.get().values()) {
            try {
                // Auto-commit is restored before closing so a pooled connection goes back in its
                // default mode; each step's error is logged so the remaining connections are still
                // handled.
                conn.setAutoCommit(true);
            } catch (SQLException e) {
                logger.error("reset auto commit error:" + e.getMessage(), e);
            }
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error("close connection error:" + e.getMessage(), e);
            }
        }
        // Clearing both thread-locals makes isInTransaction false again and lets the next begin
        // start fresh.
        transactionDepth.remove();
        transactionConnections.remove();
    }

    @Override
    public void init() {
    }

    @Override
    public void start() {
    }

    @Override
    public void destroy() {
    }
}
