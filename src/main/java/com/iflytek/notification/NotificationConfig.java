package com.iflytek.notification;

/**
 * Settings for download notifications, handed to DownloadNotification, which keeps it. No setting
 * is read yet.
 */
public class NotificationConfig {
}
