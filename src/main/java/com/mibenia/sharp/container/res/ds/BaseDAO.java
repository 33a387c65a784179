/*
 * Base for data access objects: subclasses supply a connection, and query and update run one
 * parameterized statement on it. Both bind the parameters through prepare and close the statement.
 * They then hand the connection to release, which leaves it open while the thread is inside a
 * ConnectionResource transaction. query turns each row into a value through a ResultSetRowHandler
 * and collects the values in order.
 */
package com.mibenia.sharp.container.res.ds;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO基类,子类提供连接.
 * SQL错误转为<code>DataStoreException</code>;事务中的连接由事务结束时关闭,此处不关闭.
 */
public abstract class BaseDAO {

    private static Logger logger = LoggerFactory.get(BaseDAO.class);

    /**
     * Called once per query or update; release closes the returned connection afterwards unless a
     * transaction is active.
     */
    public abstract Connection getConnection();

    /**
     * 查询,每行交给handler处理
     * @param sql SQL,参数用?
     * @param handler 行处理器
     * @param params 参数
     * @return 每行处理的结果
     */
    public <T> List<T> query(String sql, ResultSetRowHandler<T> handler, Object... params) {
        Connection conn = getConnection();
        try {
            PreparedStatement ps = prepare(conn, sql, params);
            try {
                ResultSet rs = ps.executeQuery();
                List<T> result = new ArrayList<T>();
                // One ResultSetRow wraps the result set and is reused for every row, so a handler
                // must copy values out instead of keeping the row object.
                ResultSetRow row = new ResultSetRow(rs);
                while (rs.next()) {
                    result.add(handler.handleRow(row));
                }
                // Only the success path closes the result set explicitly; closing the statement in
                // the finally also closes it under JDBC rules.
                rs.close();
                return result;
            } finally {
                ps.close();
            }
        } catch (DataStoreException e) {
            // A DataStoreException, e.g. from the connection or the handler, passes through
            // unchanged; any other exception, the handler's runtime exceptions included, is logged
            // with the SQL and wrapped.
            throw e;
        } catch (Exception e) {
            logger.error("query error:" + sql, e);
            throw new DataStoreException(e);
        } finally {
            release(conn);
        }
    }

    /**
     * 执行insert/update/delete
     * @return 影响的行数
     */
    public int update(String sql, Object... params) {
        Connection conn = getConnection();
        try {
            PreparedStatement ps = prepare(conn, sql, params);
            try {
                return ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            logger.error("update error:" + sql, e);
            throw new DataStoreException(e);
        } finally {
            release(conn);
        }
    }

    private PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameter indexes start at 1, so params[0] binds the first '?'. A null
                // varargs array binds nothing.
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    //事务中的连接不关闭
    private void release(Connection conn) {
        // The transaction's last endTransaction closes the connection instead, so closing it here
        // would break later statements in the same transaction.
        if (ConnectionResource.isInTransaction()) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            logger.error("close connection error:" + e.getMessage(), e);
        }
    }
}
