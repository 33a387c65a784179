/*
 * Connection resource backed by a c3p0 pool. Setters must be called before init, which builds and
 * configures the pool. start then forces the pool to come up and registers a management bean over
 * it. getRealConnection borrows from the pool, and destroy closes it.
 */
package com.mibenia.sharp.container.res.ds;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.ds.mbean.C3P0PooledConnectionResourceMXBean;
import com.mibenia.sharp.container.res.ds.mbean.C3P0PooledConnectionResourceMXBeanImpl;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 基于c3p0连接池的数据库连接资源
 */
public class C3P0PooledConnectionResource extends ConnectionResource {

    private static Logger logger = LoggerFactory.get(C3P0PooledConnectionResource.class);

    private ComboPooledDataSource dataSource;

    private String driverClass;
    private String jdbcUrl;
    private String user;
    private String password;
    /**
     * Default bounds used when setMinPoolSize or setMaxPoolSize is not called.
     */
    private int minPoolSize = 3;
    private int maxPoolSize = 15;

    @Override
    protected Connection getRealConnection(boolean needTransaction) {
        if (dataSource == null)
            throw new DataStoreException("c3p0 data source not inited.");
        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    @Override
    public void init() {
        logger.info("init c3p0 pool:" + jdbcUrl);
        // Settings are copied into the pool now, so calling a setter after init does not change
        // the running pool.
        dataSource = new ComboPooledDataSource();
        try {
            // With no driverClass set, the driver is left to c3p0 and JDBC to find from the URL; a
            // failure to load a given class becomes a DataStoreException.
            if (driverClass != null)
                dataSource.setDriverClass(driverClass);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
        dataSource.setJdbcUrl(jdbcUrl);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        dataSource.setMinPoolSize(minPoolSize);
        // The initial size equals the minimum, so with the defaults the pool opens 3 connections
        // and grows up to 15.
        dataSource.setInitialPoolSize(minPoolSize);
        dataSource.setMaxPoolSize(maxPoolSize);
    }

    @Override
    public void start() {
        try {
            // 启动时创建连接池(及其线程),而不是在第一次取连接或JMX读取时
            logger.info("c3p0 pool connections:" + dataSource.getNumConnections());
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
        // The bean wraps the same data source, so its figures are live pool readings.
        Container.get().registerMBean(new C3P0PooledConnectionResourceMXBeanImpl(dataSource),
                C3P0PooledConnectionResourceMXBean.class);
    }

    @Override
    public void destroy() {
        // The null check lets destroy run even if init never ran.
        if (dataSource != null)
            dataSource.close();
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMinPoolSize(int minPoolSize) {
        this.minPoolSize = minPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    @Override
    public String toString() {
        // The password is left out of the text.
        return "C3P0PooledConnectionResource [jdbcUrl=" + jdbcUrl + ", user=" + user + "]";
    }
}
