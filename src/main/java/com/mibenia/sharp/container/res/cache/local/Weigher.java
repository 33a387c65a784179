package com.mibenia.sharp.container.res.cache.local;

/**
 * 该方法决定一个元素应该占多大的空间，当实例化一个<code>LocalCache</code>时会使用到
 * <br>
 * <b>Functional Description</b><br>
 *
 *
 * @param <V> 元素的类型
 */
@ThreadSafe
public interface Weigher<V>
{

    /**
     * 计算<code>v</code>应该占多大空间
     * 
     * @param v
     * @return
     */
    int weightOf(V v);

}
