/*
 * Declares a serializable broadcast notification carrying a source, a payload and a date.
 */
package com.mibenia.sharp.container.notif;

import java.io.Serializable;
import java.util.Date;

/**
 * 广播通知
 *
 */
public interface Notification extends Serializable {
    /**
     * 广播源
     */
    public String getSource();

    public Object getPayload();

    public Date getDate();
}
