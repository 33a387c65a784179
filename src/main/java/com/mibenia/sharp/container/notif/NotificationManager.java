/*
 * Builds and broadcasts notifications through one pluggable channel and counts how many were sent.
 * The channel must be set with setNotificationChannel before sendNotification is called.
 * sendNotification checks its inputs, wraps the payload in a NotificationImpl stamped with the
 * current time, increments the counter, logs, and hands the notification to the channel.
 */
package com.mibenia.sharp.container.notif;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.util.ObjectDumpUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 广播通知管理器
 *
 */
public class NotificationManager {
    private static Logger logger = LoggerFactory.get(NotificationManager.class);
    /**
     * 广播通道
     */
    private NotificationChannel notificationChannel;
    /**
     * 统计发广播次数
     */
    private AtomicLong sentCount = new AtomicLong();

    public NotificationChannel getNotificationChannel() {
        return notificationChannel;
    }

    /**
     * 设置广播通道
     */
    public void setNotificationChannel(NotificationChannel notificationChannel) {
        this.notificationChannel = notificationChannel;
    }

    /**
     * 发送广播
     *
     * @param source  广播源
     * @param payload 要广播的数据
     */
    public void sendNotification(String source, Object payload) {
        // The channel is checked before the arguments, so a missing channel is reported even when
        // the arguments are also bad.
        if (notificationChannel == null) {
            throw new IllegalStateException("Notification Channel null.");
        }
        if (source == null) {
            throw new IllegalArgumentException("Source can not be null");
        }
        // A null payload fails instanceof, so passing null also throws IllegalArgumentException
        // here.
        if (!(payload instanceof Serializable)) {
            throw new IllegalArgumentException("Payload must be serializable");
        }

        NotificationImpl ni = new NotificationImpl();
        ni.setDate(new Date());
        ni.setPayload(payload);
        ni.setSource(source);
        // The count goes up before the channel is called, so a send whose channel throws is still
        // counted.
        sentCount.incrementAndGet();
        if (logger.isInfoEnabled()) {
            logger.info("SendNotif:" + ni.getSource());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("SendNotif,Payload:" + ObjectDumpUtil.dumpInColumn(payload));
        }

        notificationChannel.sendNotification(ni);
    }

    public long getSentCount() {
        return sentCount.get();
    }
}
