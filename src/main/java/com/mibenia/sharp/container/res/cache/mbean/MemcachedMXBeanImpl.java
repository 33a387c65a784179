/*
 * Exposes a MemcachedResource over JMX by forwarding settings, counters and cache operations, and
 * reshaping results into strings, lists and string-keyed maps. Server addresses are rendered as
 * InetAddress text plus a colon and the port. Address strings coming in are parsed with
 * xmemcached's AddrUtil. Failures are absorbed rather than thrown: operations answer false, map
 * and list reads answer null, and cache reads answer the exception message, so a JMX client never
 * receives a checked exception.
 */
package com.mibenia.sharp.container.res.cache.mbean;

import com.mibenia.sharp.container.res.cache.CacheException;
import com.mibenia.sharp.container.res.cache.MemcachedResource;
import com.mibenia.sharp.util.ObjectDumpUtil;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.rubyeye.xmemcached.KeyIterator;
import net.rubyeye.xmemcached.utils.AddrUtil;

/**
 * Memcached resouce mbean.
 */
public class MemcachedMXBeanImpl implements MemcachedMXBean
{

    MemcachedResource memcachedResource;

    public MemcachedMXBeanImpl(MemcachedResource memcachedResource)
    {
        this.memcachedResource = memcachedResource;
    }

    /**
     * Builds a fresh list of address:port strings, where the address part is InetAddress's own
     * text form, which can include a host name before a slash.
     */
    public List<String> getAvaliableServers()
    {
        List<String> result = new ArrayList<String>();
        for (InetSocketAddress addr : memcachedResource.getAvaliableServers())
        {
            result.add(addr.getAddress() + ":" + addr.getPort());
        }
        return result;
    }

    public long getConnectTimeout()
    {
        return memcachedResource.getConnectTimeout();
    }

    public long getHealSessionInterval()
    {
        return memcachedResource.getHealSessionInterval();
    }

    public String getName()
    {
        return memcachedResource.getName();
    }

    public long getOpTimeout()
    {
        return memcachedResource.getOpTimeout();
    }

    public List<String> getServersDescription()
    {
        return memcachedResource.getServersDescription();
    }

    /**
     * Rekeys the per-server statistics by the same address:port text used in getAvaliableServers;
     * any failure while fetching yields null instead of a partial map.
     */
    public Map<String, Map<String, String>> getStats()
    {
        try
        {
            Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

            for (Map.Entry<InetSocketAddress, Map<String, String>> e : memcachedResource.getStats().entrySet())
            {
                InetSocketAddress addr = e.getKey();
                result.put(addr.getAddress() + ":" + addr.getPort(), e.getValue());
            }

            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Same rekeying as getStats; because the map is filled inside the try, a failure midway
     * discards the entries already added and returns null.
     */
    public Map<String, String> getVersions()
    {
        Map<String, String> result = new HashMap<String, String>();
        try
        {
            for (Map.Entry<InetSocketAddress, String> e : memcachedResource.getVersions().entrySet())
            {
                InetSocketAddress addr = e.getKey();
                result.put(addr.getAddress() + ":" + addr.getPort(), e.getValue());
            }

            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public String getServerAddr()
    {
        return memcachedResource.getServerAddr();
    }

    public void setServerAddr(String serverAddr)
    {
        memcachedResource.setServerAddr(serverAddr);
    }

    /**
     * Mirrors the local cache view: null for a miss, a column dump for a hit, and the
     * CacheException message when the lookup fails.
     */
    public String get(String key)
    {
        Object obj;
        try
        {
            obj = memcachedResource.get(key);
        }
        catch (CacheException e)
        {
            return e.getMessage();
        }
        if (obj == null)
        {
            return null;
        }
        else
        {
            return ObjectDumpUtil.dumpInColumn(obj);
        }
    }

    public boolean delete(String key)
    {
        try
        {
            return memcachedResource.delete(key);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Reports true once flushAll returns without throwing; any exception, checked or not, becomes
     * false.
     */
    public boolean flushAll()
    {
        try
        {
            memcachedResource.flushAll();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public long getTotalQueryCount()
    {
        return memcachedResource.getTotalQueryCount();
    }

    @Override
    public long getHitQueryCount()
    {
        return memcachedResource.getHitQueryCount();
    }

    @Override
    public long getErrorQueryCount()
    {
        return memcachedResource.getErrorQueryCount();
    }

    /**
     * The address text is parsed into one socket address by AddrUtil, so a malformed string fails
     * inside the try and yields false, as does a failed flush.
     */
    @Override
    public boolean flushAll(String addr)
    {
        try
        {
            memcachedResource.flushAll(AddrUtil.getOneAddress(addr));
            return true;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    public List<String> getKeys(String serverAddr)
    {
        return this.getKeys(serverAddr, null);
    }

    /**
     * Walks every key the server's key iterator yields and keeps those that start with prefix, or
     * all of them when prefix is null; for example prefix "user:" keeps "user:7" but not
     * "order:7". A NoSuchElementException returns the keys collected so far, while any other
     * failure returns null.
     */
    public List<String> getKeys(String serverAddr, String prefix)
    {
        List<String> result = new ArrayList<String>();
        try
        {
            KeyIterator it = memcachedResource.getKeyIterator(AddrUtil.getOneAddress(serverAddr));
            while (it.hasNext())
            {
                String key = it.next();
                if (prefix == null)
                {
                    result.add(key);
                }
                else
                {
                    if (key.startsWith(prefix))
                    {
                        result.add(key);
                    }
                }
            }
            return result;
        }
        catch (NoSuchElementException e)
        {
            // xmemcached's iterator throws when the last slab's cachedump is empty (memcached 1.6 dumps no fresh items)
            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
