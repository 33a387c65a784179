/*
 * Exposes an xmemcached client both as a managed Resource and as a CacheResource. serverAddr must
 * be set before init, which builds the client. start must run after init: it installs a transcoder
 * tied to the application class loader and registers a management bean that wraps this instance.
 * The cache operations delegate to the client. They log any exception and rethrow it wrapped in
 * CacheException. get also updates the query counters read by the getters at the end.
 */
package com.mibenia.sharp.container.res.cache;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.container.res.Resource;
import com.mibenia.sharp.container.res.cache.mbean.MemcachedMXBean;
import com.mibenia.sharp.container.res.cache.mbean.MemcachedMXBeanImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import net.rubyeye.xmemcached.KeyIterator;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.utils.AddrUtil;

public class MemcachedResource implements Resource, CacheResource {
	private static Logger logger = LoggerFactory.get(MemcachedResource.class);

	private MemcachedClient memcachedClient;
	private String serverAddr;

	/**
	 * The three counters are updated only by get. For example, 10 gets where 6 return a value, 1
	 * throws and 3 return null give total 10, hit 6 and error 1.
	 */
	private AtomicLong totalQueryCount = new AtomicLong();
	private AtomicLong hitQueryCount = new AtomicLong();
	private AtomicLong errorQueryCount = new AtomicLong();

	@Override
	public void destroy() {
		logger.info("MemcachedResource destroy...");
		// The null check lets destroy run even when init never built a client.
		if (memcachedClient != null) {
			try {
				memcachedClient.shutdown();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void init() {
		logger.info("MemcachedResource init...");
		// A null address is only logged here and the build below is still attempted.
		if (serverAddr == null) logger.error("null server address");
		MemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(serverAddr));
		// Ketama consistent hashing decides which server holds each key.
		builder.setSessionLocator(new KetamaMemcachedSessionLocator());
		builder.setConnectionPoolSize(4);
		try {
			// If building fails, the IOException is logged and memcachedClient stays null.
			memcachedClient = builder.build();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

	}

	@Override
	public void start() {
		logger.info("MemcachedResource start...");
		// Values are decoded with the application class loader when the container has one,
		// otherwise with the current thread's context loader.
		ClassLoader cl = Container.get().getAppClassLoader();
		if (cl == null) {
			cl = Thread.currentThread().getContextClassLoader();
		}
		logger.info("using classloader:" + cl);
		ExSerializingTranscoder transCoder = new ExSerializingTranscoder(cl);
		// The client uses this transcoder to convert every value stored and fetched. Because this
		// dereferences memcachedClient, start depends on a successful init.
		memcachedClient.setTranscoder(transCoder);

		MemcachedMXBeanImpl mbean = new MemcachedMXBeanImpl(this);
		// The bean wraps this instance and is registered under the MemcachedMXBean interface.
		Container.get().registerMBean(mbean, MemcachedMXBean.class);
	}

	/**
	 * This and the following admin and stats methods pass straight through to the client and throw
	 * its exceptions unwrapped.
	 */
	public Collection<InetSocketAddress> getAvaliableServers() {
		return memcachedClient.getAvaliableServers();
	}

	public long getConnectTimeout() {
		return memcachedClient.getConnectTimeout();
	}

	public long getHealSessionInterval() {
		return memcachedClient.getHealSessionInterval();

	}

	public String getName() {
		return memcachedClient.getName();
	}

	public long getOpTimeout() {
		return memcachedClient.getOpTimeout();
	}

	public List<String> getServersDescription() {

		return memcachedClient.getServersDescription();
	}

	public Map<InetSocketAddress, Map<String, String>> getStats() throws MemcachedException, InterruptedException, TimeoutException {
		return memcachedClient.getStats();
	}

	public void flushAll() throws TimeoutException, InterruptedException, MemcachedException {
		memcachedClient.flushAll();
	}

	public void flushAll(InetSocketAddress address) throws MemcachedException, InterruptedException, TimeoutException {
		memcachedClient.flushAll(address);

	}

	public Map<InetSocketAddress, String> getVersions() throws TimeoutException, InterruptedException, MemcachedException {
		return memcachedClient.getVersions();
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	@Override
	public boolean add(String key, int expireTime, Object obj) throws CacheException {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("add:" + key + "/" + expireTime + "/" + obj);
			}
			return memcachedClient.add(key, expireTime, obj);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CacheException(e);
		}
	}

	@Override
	public boolean set(String key, int expireTime, Object obj) throws CacheException {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("set:" + key + "/" + expireTime + "/" + obj);
			}
			return memcachedClient.set(key, expireTime, obj);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CacheException(e);
		}
	}

	@Override
	public Object get(String key) throws CacheException {
		// The total is counted before the client call, so a get that fails is still included in
		// the total.
		totalQueryCount.incrementAndGet();
		try {
			Object o = memcachedClient.get(key);
			// A null result, meaning a miss, counts toward neither hits nor errors.
			if (o != null) hitQueryCount.incrementAndGet();
			if (logger.isDebugEnabled()) {
				logger.debug("get:" + key + "/" + o);
			}
			return o;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			errorQueryCount.incrementAndGet();

			throw new CacheException(e);
		}
	}

	public KeyIterator getKeyIterator(InetSocketAddress address) throws MemcachedException, InterruptedException, TimeoutException {
		return memcachedClient.getKeyIterator(address);

	}

	/**
	 * replace is not part of CacheResource. It wraps errors the same way but has no debug log.
	 */
	public boolean replace(String key, int expireTime, Object obj) throws CacheException {
		try {
			return memcachedClient.replace(key, expireTime, obj);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CacheException(e);
		}
	}

	@Override
	public boolean delete(String key) throws CacheException {
		try {

			// The returned flag is false when the key was not present. Only exceptions become
			// CacheException.
			boolean deleted = memcachedClient.delete(key);
			if (logger.isDebugEnabled()) {
				logger.debug("delete:" + key + "/" + deleted);
			}
			return deleted;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CacheException(e);
		}
	}

	public long getTotalQueryCount() {
		return totalQueryCount.get();
	}

	public long getHitQueryCount() {
		return hitQueryCount.get();
	}

	public long getErrorQueryCount() {
		return errorQueryCount.get();
	}

	@Override
	public String toString() {
		// Only the address is shown, so the client's state never appears in logs.
		return "MemcachedResource [serverAddr=" + serverAddr + "]";
	}

}
