/*
 * Callback that maps one ResultSetRow to a value of type T and may throw any exception.
 */
package com.mibenia.sharp.container.res.ds;

public interface ResultSetRowHandler<T> {

    T handleRow(ResultSetRow row) throws Exception;

}
