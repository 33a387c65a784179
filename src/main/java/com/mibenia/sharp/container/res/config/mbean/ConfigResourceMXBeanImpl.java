/*
 * Forwards JMX calls to a ConfigResource: reads return its snapshot copy of the map, and set
 * stores or replaces one entry through put, which all later typed reads see.
 */
package com.mibenia.sharp.container.res.config.mbean;

import com.mibenia.sharp.container.res.config.ConfigResource;

import java.util.Map;

/**
 * MBean
 */
public class ConfigResourceMXBeanImpl implements ConfigResourceMXBean {
    ConfigResource configResource;

    public ConfigResourceMXBeanImpl(ConfigResource res) {
        this.configResource = res;
    }

    public Map<String, String> getConfigMap() {
        return configResource.getConfigMap();
    }

    public void set(String key, String value) {
        configResource.put(key, value);
    }
}
