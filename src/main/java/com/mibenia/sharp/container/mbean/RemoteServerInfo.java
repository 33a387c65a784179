/*
 * Serializable description of one remote server: its name, cluster, host, port and whether it is
 * available. All fields are set one by one through setters, with no validation, and toString
 * prints all five.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;

public class RemoteServerInfo implements Serializable {
    private static final long serialVersionUID = 8077164283613828956L;
    private String name;
    private String cluster;
    private String host;
    /**
     * Plain int with no range check; it stays 0 until setPort is called.
     */
    private int port;
    /**
     * Defaults to false, so a freshly built instance reads as unavailable until setAvailable(true)
     * is called.
     */
    private boolean available;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return "RemoteServerInfo [name=" + name + ", cluster=" + cluster + ", host=" + host + ", port=" + port + ", available=" + available + "]";
    }
}
