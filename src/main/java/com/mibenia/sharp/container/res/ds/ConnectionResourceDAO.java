/*
 * Supplies BaseDAO with connections taken from a ConnectionResource given through the setter. The
 * resource must be set before the first getConnection call, which asks it for a connection each
 * time, so swapping resources affects later calls only.
 */
package com.mibenia.sharp.container.res.ds;

import java.sql.Connection;

/**
 * 基于<code>ConnectionResource</code>的<code>DAO</code>实现
 * </p>
 * <b>Functional Description</b><br>
 * ConnectionResourceDAO提供元操作支持
 * <br>
 *
 *
 */
public class ConnectionResourceDAO extends BaseDAO {

    private ConnectionResource connectionResource;

    @Override
    public Connection getConnection() {
        return connectionResource.getConnection();
    }

    public ConnectionResource getConnectionResource() {
        return connectionResource;
    }

    public void setConnectionResource(ConnectionResource connectionResource) {
        this.connectionResource = connectionResource;
    }

}
