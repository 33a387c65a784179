package com.mibenia.sharp.container.res.cache.mbean;

import java.util.List;
import java.util.Map;

/**
 * Memcached client mbean component interface.
 */
public interface MemcachedMXBean
{
    /**
     * Current avaliable cache server list.
     */
    public List<String> getAvaliableServers();

    /**
     * Memcached connection timeout.
     */
    public long getConnectTimeout();

    /**
     * Get heal session interval.
     */
    public long getHealSessionInterval();

    /**
     * Memcached resource name.
     */
    public String getName();

    /**
     * Operation timeout.
     */
    public long getOpTimeout();

    /**
     * Cache server description.
     */
    public List<String> getServersDescription();

    /**
     * Memcache server running status.
     */
    public Map<String, Map<String, String>> getStats();

    /**
     * Memcache server version infos.
     */
    public Map<String, String> getVersions();

    /**
     * Addresses
     */
    public String getServerAddr();

    /**
     * Only work when working on dynamic discovery mode.
     * 
     * @param serverAddr
     */
    public void setServerAddr(String serverAddr);

    /**
     * View a cache by key.
     * 
     * @param key
     */
    public String get(String key);

    /**
     * Delete a cache by key.
     * 
     * @param key
     * @return
     */
    public boolean delete(String key);

    /**
     * Flush all caches.
     */
    public boolean flushAll();

    public long getTotalQueryCount();

    public long getHitQueryCount();

    /**
     * Number of queries that ended in an error, as counted by the resource.
     */
    public long getErrorQueryCount();

    /**
     * Flushes the one server given as host:port text, instead of every server as in flushAll().
     */
    public boolean flushAll(String addr);

    /**
     * Lists every key on one server, the same as the two-argument form with a null prefix.
     */
    public List<String> getKeys(String serverAddr);

    /**
     * A null prefix returns all keys; otherwise only keys starting with the prefix are returned.
     */
    public List<String> getKeys(String serverAddr, String prefix);
}
