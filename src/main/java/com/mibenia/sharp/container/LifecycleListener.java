package com.mibenia.sharp.container;

/**
 * 生命周期监听器
 *
 */
public interface LifecycleListener {
    /**
     * 触发事件
     *
     * @param old
     * @param next
     */
    void lifecycleChanged(Lifecycle old, Lifecycle next);
}
