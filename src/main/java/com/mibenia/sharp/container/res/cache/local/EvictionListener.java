package com.mibenia.sharp.container.res.cache.local;

/**
 * 当元素被扔出缓存时(如由于超时,或者用户手工删除)，提供一个回调函数.
 * 
 * <br>
 * <b>Functional Description</b><br>
 *
 */
@ThreadSafe
public interface EvictionListener<K, V>
{
    /**
     * 回调函数
     * 
     * @param k
     * @param v
     */
    void onEviction(K k, V v);

}
