/*
 * Unchecked data access failure built from a message or a cause, so callers need not declare it.
 */
package com.mibenia.sharp.container.res.ds;

/**
 * 数据访问异常
 *
 */
public class DataStoreException extends RuntimeException {
    private static final long serialVersionUID = -4185127434473012645L;

    public DataStoreException(String msg) {
        super(msg);
    }

    public DataStoreException(Throwable e) {
        super(e);
    }
}
