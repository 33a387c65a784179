/*
 * Basic key-value cache operations with an expiry time; every failure is reported as a
 * CacheException.
 */
package com.mibenia.sharp.container.res.cache;

public interface CacheResource {
	public boolean add(String key,int expire,Object o) throws CacheException;

	public boolean set(String key,int expire,Object o) throws CacheException;
	
	public boolean delete(String key) throws CacheException;
	
	public Object get(String key) throws CacheException;
	
}
