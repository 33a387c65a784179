/*
 * Checked exception that only wraps an underlying cause from a cache operation.
 */
package com.mibenia.sharp.container.res.cache;

/**
 * 缓存操作异常
 */
public class CacheException extends Exception {
	private static final long serialVersionUID = 2386518823357466427L;

	public CacheException(Throwable e) {
		super(e);
	}
}
