/*
 * Serializable bean that carries one HTTP session's id, its creation and last access times and its
 * maximum inactive interval, so the values can be read over JMX; it only stores and returns what
 * its setters are given.
 */
package com.mibenia.sharp.webserver.mbean;

import java.io.Serializable;
import java.util.Date;

/**
 * HTTP会话信息,供JMX读取
 */
public class HttpSessionInfo implements Serializable
{
    /**
     * Fixed so that serialized instances stay compatible as long as the fields do not change.
     */
    private static final long serialVersionUID = 5999023282793039436L;
    private String id;
    private Date creationTime;
    private Date lastAccessedTime;
    private int maxInactiveInterval;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Date getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Date creationTime)
    {
        this.creationTime = creationTime;
    }

    public Date getLastAccessedTime()
    {
        return lastAccessedTime;
    }

    public void setLastAccessedTime(Date lastAccessedTime)
    {
        this.lastAccessedTime = lastAccessedTime;
    }

    public int getMaxInactiveInterval()
    {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(int maxInactiveInterval)
    {
        this.maxInactiveInterval = maxInactiveInterval;
    }
}
