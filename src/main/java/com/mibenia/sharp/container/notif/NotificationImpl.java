/*
 * Notification that holds a source name, an arbitrary payload and a date. All three are filled
 * through setters and read through the Notification getters.
 */
package com.mibenia.sharp.container.notif;

import java.util.Date;

/**
 * 广播通知实现,会被序列化发送给RPC客户端
 *
 */
public class NotificationImpl implements Notification {
    private static final long serialVersionUID = -3521866316620184117L;

    private String source;
    /**
     * Any object is accepted; if this notification is written with Java serialization, the payload
     * must be serializable as well, or writing it throws NotSerializableException.
     */
    private Object payload;
    private Date date;

    @Override
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "NotificationImpl [source=" + source + ", date=" + date + ", payload=" + payload + "]";
    }
}
