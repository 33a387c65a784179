package com.mibenia.sharp.container.res;

/**
 * 系统资源,比如DB连接池,mc连接池等.
 * 注意：
 * setter 不要调用getter,因为getter可能初始化的工作还没有做
 */
public interface Resource {
    /**
     * 用于初始化,一些静态信息
     */
    public void init();

    /**
     * 启动本资源
     */
    public void start();

    /**
     * 销毁本资源
     */
    public void destroy();
}
