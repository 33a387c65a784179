/*
 * Serializable row describing one registered proxy: which API it serves, its implementation class,
 * the factory that made it, whether it is asynchronous and which cluster it belongs to.
 */
package com.mibenia.sharp.container.mbean;

import java.io.Serializable;

public class ProxyInfo implements Serializable {
    private static final long serialVersionUID = 3327739577988189590L;
    private String className;
    /**
     * Simple class name of the factory, not the fully qualified name.
     */
    private String proxyFactoryClassName;
    /**
     * Exposed as the bean property "async" through isAsync and setAsync.
     */
    private boolean isAsync;
    private String apiClassName;
    /**
     * Empty string for local proxies, otherwise the remote cluster's map key.
     */
    private String cluster;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getProxyFactoryClassName() {
        return proxyFactoryClassName;
    }

    public void setProxyFactoryClassName(String proxyFactoryClassName) {
        this.proxyFactoryClassName = proxyFactoryClassName;
    }

    public boolean isAsync() {
        return isAsync;
    }

    public void setAsync(boolean isAsync) {
        this.isAsync = isAsync;
    }

    public String getApiClassName() {
        return apiClassName;
    }

    public void setApiClassName(String apiClassName) {
        this.apiClassName = apiClassName;
    }

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

}
