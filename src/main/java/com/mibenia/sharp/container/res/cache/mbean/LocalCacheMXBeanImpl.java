/*
 * Exposes a LocalCacheResource over JMX by forwarding each call to it and turning values and
 * failures into results a JMX client can show. A read of one item comes back as a column dump text
 * from ObjectDumpUtil. A CacheException becomes either its message text or false, so no checked
 * exception reaches the JMX client.
 */
package com.mibenia.sharp.container.res.cache.mbean;

import com.mibenia.sharp.container.res.cache.CacheException;
import com.mibenia.sharp.container.res.cache.LocalCacheResource;
import com.mibenia.sharp.util.ObjectDumpUtil;

import java.util.List;

/**
 * Mbean for local cache.
 */
public class LocalCacheMXBeanImpl implements LocalCacheMXBean
{

    private LocalCacheResource cacheResource;

    public LocalCacheMXBeanImpl(LocalCacheResource res)
    {
        cacheResource = res;
    }

    public int getSize()
    {
        return cacheResource.size();
    }

    public void clear()
    {
        cacheResource.clear();
    }

    /**
     * Returns null when the key is absent, the dumped object when present, and the exception
     * message when the lookup fails, so a caller sees an error as ordinary text.
     */
    public String getCache(String id)
    {
        Object cache;
        try
        {
            cache = cacheResource.get(id);
        }
        catch (CacheException e)
        {
            return e.getMessage();
        }
        if (cache == null)
        {
            return null;
        }
        else
        {
            return ObjectDumpUtil.dumpInColumn(cache);
        }
    }

    /**
     * Any CacheException is reported as false, the same answer as a delete that found nothing to
     * remove.
     */
    public boolean deleteCache(String id)
    {
        try
        {
            return cacheResource.delete(id);
        }
        catch (CacheException e)
        {
            return false;
        }
    }

    public List<String> getCacheKeys()
    {
        return cacheResource.getKeys();
    }

    public List<String> getCacheKeys(String prefix)
    {
        return cacheResource.getKeys(prefix);
    }

    @Override
    public long getTotalQueryCount()
    {
        return cacheResource.getTotalQueryCount();
    }

    @Override
    public long getHitQueryCount()
    {
        return cacheResource.getHitQueryCount();
    }

    @Override
    public int getExpireSize()
    {
        return cacheResource.getExpireSize();
    }

    @Override
    public int getNoneExpireSize()
    {
        return cacheResource.getNoneExpireSize();
    }

}
