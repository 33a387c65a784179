/*
 * In-memory cache keyed by string in a ConcurrentHashMap, with expiry held as an absolute time on
 * each entry. Entries are never purged by a timer. get drops an expired entry when it reads it,
 * and size, getKeys and the expiry counts first sweep all expired entries with removeExpired. get
 * also counts every lookup and every hit for the management bean that start registers.
 */
package com.mibenia.sharp.container.res.cache;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.Resource;
import com.mibenia.sharp.container.res.cache.mbean.LocalCacheMXBean;
import com.mibenia.sharp.container.res.cache.mbean.LocalCacheMXBeanImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 本地(JVM内)缓存,过期时间单位为秒,0表示永不过期.
 * 过期的元素在读取、统计时清除.
 */
public class LocalCacheResource implements Resource, CacheResource {
	private static Logger logger = LoggerFactory.get(LocalCacheResource.class);

	/**
	 * Maps each key to its value plus its expiry moment; an expired item can stay here until a
	 * read or a sweep finds it.
	 */
	private Map<String, Item> cacheMap = new ConcurrentHashMap<String, Item>();

	/**
	 * Incremented on every get call, misses included, while hitQueryCount grows only when a live
	 * value is returned; e.g. 10 gets with 7 live values give 10 and 7.
	 */
	private AtomicLong totalQueryCount = new AtomicLong();
	private AtomicLong hitQueryCount = new AtomicLong();

	private static class Item {
		final Object value;
		// 过期时刻(毫秒),0表示永不过期
		final long expireAt;

		/**
		 * Example: expire 30 at now=1000000 ms gives expireAt 1030000; expire 0 or below gives 0,
		 * never expiring. The 1000L keeps the multiplication in long, so large second counts do
		 * not overflow int.
		 */
		Item(Object value, int expire) {
			this.value = value;
			this.expireAt = expire > 0 ? System.currentTimeMillis() + expire * 1000L : 0;
		}

		boolean isExpired(long now) {
			// An item whose expireAt equals now already counts as expired.
			return expireAt != 0 && expireAt <= now;
		}
	}

	@Override
	public void init() {
		logger.info("LocalCacheResource init...");
	}

	@Override
	public void start() {
		logger.info("LocalCacheResource start...");
		// The management bean gets this instance, so it reads the same live map and counters.
		Container.get().registerMBean(new LocalCacheMXBeanImpl(this), LocalCacheMXBean.class);
	}

	@Override
	public void destroy() {
		logger.info("LocalCacheResource destroy...");
		cacheMap.clear();
	}

	@Override
	public synchronized boolean add(String key, int expire, Object o) throws CacheException {
		Item item = cacheMap.get(key);
		// An expired entry counts as absent, so add replaces it and returns true.
		if (item != null && !item.isExpired(System.currentTimeMillis())) {
			return false;
		}
		cacheMap.put(key, new Item(o, expire));
		return true;
	}

	@Override
	public boolean set(String key, int expire, Object o) throws CacheException {
		// Overwrites any existing entry, live or expired, and always reports true.
		cacheMap.put(key, new Item(o, expire));
		return true;
	}

	@Override
	public boolean delete(String key) throws CacheException {
		Item item = cacheMap.remove(key);
		// The entry is removed either way, but the result is true only if it was still live;
		// deleting an expired key returns false.
		return item != null && !item.isExpired(System.currentTimeMillis());
	}

	@Override
	public Object get(String key) throws CacheException {
		totalQueryCount.incrementAndGet();
		Item item = cacheMap.get(key);
		if (item == null) {
			return null;
		}
		if (item.isExpired(System.currentTimeMillis())) {
			// The two-argument remove deletes only if the key still maps to this same item, so a
			// fresh value put by a concurrent set is kept.
			cacheMap.remove(key, item);
			return null;
		}
		hitQueryCount.incrementAndGet();
		return item.value;
	}

	/**
	 * 清除过期的元素
	 */
	private void removeExpired() {
		long now = System.currentTimeMillis();
		// ConcurrentHashMap iterators tolerate concurrent changes and support remove, so other
		// threads can keep using the cache during the sweep.
		for (Iterator<Item> it = cacheMap.values().iterator(); it.hasNext();) {
			if (it.next().isExpired(now)) {
				it.remove();
			}
		}
	}

	public int size() {
		removeExpired();
		return cacheMap.size();
	}

	public void clear() {
		// Empties the map but leaves both query counters as they are.
		cacheMap.clear();
	}

	public List<String> getKeys() {
		return getKeys(null);
	}

	/**
	 * A null prefix returns every live key and an empty prefix matches every key too; the list
	 * order follows the map's iteration and is not sorted.
	 */
	public List<String> getKeys(String prefix) {
		removeExpired();
		List<String> keys = new ArrayList<String>();
		for (String key : cacheMap.keySet()) {
			if (prefix == null || key.startsWith(prefix)) {
				keys.add(key);
			}
		}
		return keys;
	}

	/**
	 * 有过期时间的元素个数
	 */
	public int getExpireSize() {
		return countItems(true);
	}

	/**
	 * 永不过期的元素个数
	 */
	public int getNoneExpireSize() {
		return countItems(false);
	}

	private int countItems(boolean withExpiry) {
		removeExpired();
		int n = 0;
		for (Item item : cacheMap.values()) {
			// withExpiry true counts items with a nonzero expireAt, false counts items that never
			// expire; expired items were swept just before.
			if ((item.expireAt != 0) == withExpiry) {
				n++;
			}
		}
		return n;
	}

	public long getTotalQueryCount() {
		return totalQueryCount.get();
	}

	public long getHitQueryCount() {
		return hitQueryCount.get();
	}

	@Override
	public String toString() {
		// Reads the raw map size without sweeping, so expired items not yet removed are included.
		return "LocalCacheResource [size=" + cacheMap.size() + "]";
	}
}
