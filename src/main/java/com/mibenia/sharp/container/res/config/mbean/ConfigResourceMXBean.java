/*
 * JMX view of the global configuration: read a copy of all entries, or set one entry.
 */
package com.mibenia.sharp.container.res.config.mbean;

import java.util.Map;

/**
 * 全局配置资源MBean接口
 */
public interface ConfigResourceMXBean {
    public Map<String, String> getConfigMap();

    public void set(String key, String value);
}
