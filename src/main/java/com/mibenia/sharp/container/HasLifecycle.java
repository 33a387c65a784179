package com.mibenia.sharp.container;

/**
 * 生命周期
 *
 */
public interface HasLifecycle {

    /**
     * 初始化资源
     *
     * @throws Exception
     */
    void init() throws Exception;

    /**
     * 启动容器
     *
     * @throws Exception
     */
    void start() throws Exception;

    /**
     * 销毁
     *
     * @throws Exception
     */
    void destroy() throws Exception;

    /**
     * 注册监听器
     *
     * @param l LifecycleListener
     */
    void registerLifecycleListener(LifecycleListener l);

    /**
     * 注销监听器
     *
     * @param l LifecycleListener
     */
    void removeLifecycleListener(LifecycleListener l);
}
