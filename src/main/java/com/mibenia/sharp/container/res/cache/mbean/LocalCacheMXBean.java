package com.mibenia.sharp.container.res.cache.mbean;

import java.util.List;

/**
 * Local cache mbean bean interface.
 */
public interface LocalCacheMXBean
{

    /**
     * Cache items count.
     */
    public int getSize();

    /**
     * none expire cache size.
     */
    public int getNoneExpireSize();

    /**
     * expire cache size.
     */
    public int getExpireSize();

    /**
     * Clear the cache.
     */
    public void clear();

    /**
     * View a cache item.
     * 
     * @param id
     */
    public String getCache(String id);

    /**
     * Delete a cache item.
     * 
     * @param id
     * @return
     */
    public boolean deleteCache(String id);

    /**
     * Cache item keys.
     */
    public List<String> getCacheKeys();

    /**
     * Cache item keys.
     * 
     * @param prefix
     */
    public List<String> getCacheKeys(String prefix);
    
    /**
     * Total number of lookups served by the local cache, as reported by the backing resource.
     */
    public long getTotalQueryCount();
    
    /**
     * Lookups counted as hits; divided by the total this gives the hit ratio, e.g. 80 of 100 is
     * 0.8.
     */
    public long getHitQueryCount();
}
