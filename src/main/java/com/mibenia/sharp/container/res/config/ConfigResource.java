/*
 * Holds global configuration as string key/value pairs in a synchronized map and offers typed
 * reads that parse the stored text on each call. Values arrive through put, including from the
 * MBean that start registers with the container, and destroy empties the map.
 */
package com.mibenia.sharp.container.res.config;

import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.res.Resource;
import com.mibenia.sharp.container.res.config.mbean.ConfigResourceMXBean;
import com.mibenia.sharp.container.res.config.mbean.ConfigResourceMXBeanImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置资源
 *
 */
public class ConfigResource implements Resource {
    private Map<String, String> configMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Returns null for a missing key; any other text parses with Boolean.valueOf, so only "true"
     * in any letter case yields true, and "yes" yields false.
     */
    public Boolean getAsBoolean(String key) {
        String value = configMap.get(key);
        if (value == null) {
            return null;
        }

        return Boolean.valueOf(value);
    }

    /**
     * A missing key gives null, but text that is not a valid int throws NumberFormatException; the
     * same holds for the float, double and long readers below.
     */
    public Integer getAsInt(String key) {
        String value = configMap.get(key);
        if (value == null) {
            return null;
        }

        return Integer.valueOf(value);
    }

    public Float getAsFloat(String key) {
        String value = configMap.get(key);
        if (value == null) {
            return null;
        }

        return Float.valueOf(value);
    }

    public Double getAsDouble(String key) {
        String value = configMap.get(key);
        if (value == null) {
            return null;
        }

        return Double.valueOf(value);
    }

    public Long getAsLong(String key) {
        String value = configMap.get(key);
        if (value == null) {
            return null;
        }

        return Long.valueOf(value);
    }

    public String getAsString(String key) {
        return configMap.get(key);
    }


    public void put(String key, String value) {
        configMap.put(key, value);
    }

    /**
     * Copying iterates the map, so the lock on the synchronized map is held during the copy to
     * keep concurrent puts from breaking it; callers get a snapshot they may change freely.
     */
    public Map<String, String> getConfigMap() {
        synchronized (configMap) {
            return new HashMap<String, String>(configMap);
        }
    }

    public void init() {

    }

    public void start() {
        ConfigResourceMXBeanImpl mbean = new ConfigResourceMXBeanImpl(this);
        Container.get().registerMBean(mbean, ConfigResourceMXBean.class);
    }

    public void destroy() {
        this.configMap.clear();
    }

    @Override
    public String toString() {
        return "ConfigResource [configMap=" + configMap + "]";
    }


}
