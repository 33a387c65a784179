/*
 * Holds server status as string key-value pairs in a serializable map, which can be filled one
 * entry at a time or replaced as a whole.
 */
package com.mibenia.sharp.container.biz;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ServerStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, String> statusMap = new HashMap<String, String>();

    public ServerStatus() {

    }

    public void setValue(String key, String value) {
        this.statusMap.put(key, value);
    }

    /**
     * @return the statusMap
     */
    public Map<String, String> getStatusMap() {
        // Returns a copy, so changes made by callers never reach the stored map.
        return new HashMap<String, String>(this.statusMap);
    }

    /**
     * @param statusMap the statusMap to set
     */
    public void setStatusMap(Map<String, String> statusMap) {
        // Stores the given map itself, not a copy.
        this.statusMap = statusMap;
    }


}
