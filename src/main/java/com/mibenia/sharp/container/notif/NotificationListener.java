package com.mibenia.sharp.container.notif;

/**
 * 广播监听器.
 */
public interface NotificationListener {
    /**
     * 收到广播通知.
     *
     * @param notification 通知对象.
     */
    public void onNotification(Notification notification);
}
