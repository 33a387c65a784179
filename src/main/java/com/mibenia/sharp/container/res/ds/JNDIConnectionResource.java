/*
 * Gets database connections from a DataSource found by JNDI name. init looks the name up once and
 * keeps the DataSource; getRealConnection then asks it for a connection each time, so init must
 * run after setJndiName and before any connection is requested.
 */
package com.mibenia.sharp.container.res.ds;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.JNDITemplate;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 基于JNDI Datasource name 的数据库连接实现<br>
 * <b>Functional Description</b><br>
 *
 */
public class JNDIConnectionResource extends ConnectionResource {

    private static Logger logger = LoggerFactory.get(JNDIConnectionResource.class);

    private JNDITemplate jndiTemplate = new JNDITemplate();

    private String jndiName;

    private DataSource dataSource;

    /**
     * The needTransaction flag changes nothing here; a DataSource that was never found and any
     * SQLException both surface as DataStoreException.
     */
    @Override
    protected Connection getRealConnection(boolean needTransaction) {
        if (dataSource == null)
            throw new DataStoreException("can not found jndi data source.");

        try {
            return dataSource.getConnection();
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJndiName(String jndiName) {
        this.jndiName = jndiName;
    }

    public JNDITemplate getJndiTemplate() {
        return jndiTemplate;
    }

    /**
     * A missing name only logs a warning, and a failed lookup is logged and swallowed, so both
     * leave dataSource null and the error appears later at getRealConnection.
     */
    @Override
    public void init() {
        if (jndiName == null) {
            logger.warn("datasource jndi name null.");
            return;
        }
        try {
            dataSource = (DataSource) jndiTemplate.lookup(jndiName);
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }
    }

}
