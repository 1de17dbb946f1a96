package com.iflytek.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.util.TreeMap;

/**
 * Cancels the app's status-bar notifications. A notification is named by its tag (the
 * notification id, e.g. a task URL) and its int id (the cancel type: 1001 active, 1002 error,
 * 1003 finished).
 */
public class NotificationHandler {
    private final NotificationManager manager;

    private NotificationHandler(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHandler newInstance(Context context) {
        return new NotificationHandler(context.getApplicationContext());
    }

    /**
     * The tagged notifications now shown, tag to cancel type (one entry per tag). Empty before
     * API 23, which cannot list them.
     */
    public TreeMap<String, Integer> getNotificationsMap() {
        TreeMap<String, Integer> map = new TreeMap<String, Integer>();
        if (null != manager && Build.VERSION.SDK_INT >= 23) {
            for (StatusBarNotification shown : manager.getActiveNotifications()) {
                if (null != shown.getTag()) {
                    map.put(shown.getTag(), shown.getId());
                }
            }
        }
        return map;
    }

    /** Cancels the notification that getNotificationsMap listed as id -> cancelType. */
    public void cancelNotificationFormMap(String id, int cancelType) {
        cancel(id, cancelType);
    }

    /** Cancels every shown notification of this cancel type, and the one tag posted. */
    public void removeNotificationId(String tag, int cancelType) {
        cancel(tag, cancelType);
        for (String shown : getNotificationsMap().keySet()) {
            cancel(shown, cancelType);
        }
    }

    private void cancel(String tag, int cancelType) {
        if (null != manager) {
            manager.cancel(tag, cancelType);
        }
    }
}
