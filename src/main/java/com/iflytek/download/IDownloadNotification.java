package com.iflytek.download;

import com.iflytek.download.task.DownloadTask;

import java.util.Collection;

/**
 * Keeps the download notifications in step with the tasks. Notification ids are task URLs.
 */
public interface IDownloadNotification {
    void cancelAllNotification();

    void cancelNotification(String notificationId);

    void updateFinishInstallNotification(DownloadTask task);

    void updateNotification(DownloadTask task);

    void updateNotification(Collection<DownloadTask> updates);
}
