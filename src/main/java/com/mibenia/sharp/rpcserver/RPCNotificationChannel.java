/*
 * Forwards each notification to RPCServer.broadcastMessage together with the configured
 * destination prefixes.
 */
package com.mibenia.sharp.rpcserver;

import com.mibenia.sharp.container.notif.Notification;
import com.mibenia.sharp.container.notif.NotificationChannel;

public class RPCNotificationChannel implements NotificationChannel {
    private String[] notificationDestPrefix;
    private RPCServer rpcServer;

    public RPCNotificationChannel(RPCServer server) {
        this.rpcServer = server;
        // Starts with an empty prefix array rather than null until setNotificationDestPrefix is
        // called.
        this.notificationDestPrefix = new String[0];
    }

    @Override
    public void sendNotification(Notification notification) {
        rpcServer.broadcastMessage(notification, notificationDestPrefix);
    }

    public void setNotificationDestPrefix(String[] prefixList) {
        // Keeps the caller's array itself, so later changes to that array affect what is sent.
        this.notificationDestPrefix = prefixList;
    }
}
