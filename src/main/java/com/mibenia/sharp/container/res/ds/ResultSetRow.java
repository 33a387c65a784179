/*
 * Read-only view of the current row of a JDBC result set, handed to row handlers. Each getter
 * reads from whichever row the cursor is on, so one instance serves every row as the loop
 * advances.
 */
package com.mibenia.sharp.container.res.ds;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 结果集的当前行,交给<code>ResultSetRowHandler</code>处理
 */
public class ResultSetRow {

    private ResultSet resultSet;

    public ResultSetRow(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    /**
     * Column indexes start at 1, as in JDBC.
     */
    public Object getObject(int column) throws SQLException {
        return resultSet.getObject(column);
    }

    public Object getObject(String column) throws SQLException {
        return resultSet.getObject(column);
    }

    public String getString(String column) throws SQLException {
        return resultSet.getString(column);
    }

    public int getInt(String column) throws SQLException {
        return resultSet.getInt(column);
    }

    public long getLong(String column) throws SQLException {
        return resultSet.getLong(column);
    }

    public double getDouble(String column) throws SQLException {
        return resultSet.getDouble(column);
    }

    public boolean getBoolean(String column) throws SQLException {
        return resultSet.getBoolean(column);
    }

    public Date getDate(String column) throws SQLException {
        // getTimestamp keeps the time of day as well as the date, and Timestamp is a Date
        // subclass, so it is returned as it is.
        return resultSet.getTimestamp(column);
    }

    /**
     * Exposes the live result set; moving its cursor here changes what the surrounding query loop
     * sees.
     */
    public ResultSet getResultSet() {
        return resultSet;
    }
}
