/*
 * Sends a finished notification out over some broadcast transport.
 */
package com.mibenia.sharp.container.notif;

public interface NotificationChannel {
    public void sendNotification(Notification notification);
}
