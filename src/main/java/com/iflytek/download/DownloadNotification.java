/*
 * Tracks visible download tasks by URL and logs to the debug log how many are active, failed or
 * finished, while actual notification cancellation goes through a NotificationHandler. Single-task
 * and batch updates store only tasks that isActive accepts. Cancel and remove calls drop tasks by
 * URL, or by a cancel type (1001, 1002, 1003) that selects the active, error or finished test. The
 * batch update stores active tasks first, logs once, then sends the remaining visible tasks
 * through the single-task update. None of the methods synchronize on the shared TreeMaps.
 */
package com.iflytek.download;

import android.content.Context;

import com.iflytek.download.task.NetTypeUtils;
import com.iflytek.download.task.DownloadTask;
import com.iflytek.notification.NotificationConfig;
import com.iflytek.notification.NotificationHandler;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DownloadNotification implements IDownloadNotification {
    private static final String TAG = DownloadNotification.class.getSimpleName();

    private Context context;
    private NotificationConfig config;
    private NotificationHandler handler;
    private TreeMap<Integer, NotificationItem> items;
    /**
     * Tracked tasks keyed by URL; the same URL string is the notification id in cancelNotification
     * and removeNotificationId, and putting a task under an existing URL replaces the earlier
     * entry.
     */
    private TreeMap<String, DownloadTask> downloads;

    public DownloadNotification(Context context, NotificationConfig config) {
        this.context = context;
        this.config = config;
        // Created once here and reused for every cancellation.
        this.handler = NotificationHandler.newInstance(context);
        this.items = new TreeMap<Integer, NotificationItem>();
        this.downloads = new TreeMap<String, DownloadTask>();
    }

    /**
     * True only for a non-null, visible task with status 0, 1 or 3; a hidden task is never active,
     * whatever its status.
     */
    private boolean isActive(DownloadTask task) {
        if (null != task && task.isVisibility()) {
            switch (task.getStatus()) {
            case 0:
            case 1:
            case 3:
                return true;
            }
        }

        return false;
    }

    /**
     * Same null and visibility gate as isActive, but only status 6 matches.
     */
    private boolean isError(DownloadTask task) {
        if (null != task && task.isVisibility()) {
            switch (task.getStatus()) {
            case 6:
                return true;
            }
        }

        return false;

    }

    /**
     * Same gate again, matching only status 4.
     */
    private boolean isFinished(DownloadTask task) {
        if (null != task && task.isVisibility()) {
            switch (task.getStatus()) {
            case 4:
                return true;
            }
        }

        return false;
    }

    /**
     * With a cancel type outside 1001 to 1003 nothing matches and the map is left unchanged.
     */
    private void removeMatching(int cancelType) {
        // remove through the iterator so the map can be changed while walking it
        Iterator<DownloadTask> iterator = downloads.values().iterator();
        while (iterator.hasNext()) {
            if (matchesCancelType(iterator.next(), cancelType)) {
                iterator.remove();
            }
        }
    }

    /**
     * Picks the test by type: 1001 uses isActive, 1002 isError, 1003 isFinished. For example, type
     * 1002 with a visible status-6 task returns true, and the same task with type 1001 returns
     * false.
     */
    private boolean matchesCancelType(DownloadTask task, int cancelType) {
        if (cancelType == 1001) {
            if (isActive(task)) {
                return true;
            }
        }

        if (cancelType == 1002) {
            if (isError(task)) {
                return true;
            }
        }

        if (cancelType == 1003) {
            if (isFinished(task)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans all tracked tasks even when debug logging is off; only the log call is gated.
     */
    private void logActiveCount() {
        ArrayList<DownloadTask> active = new ArrayList<DownloadTask>();
        Collection<DownloadTask> tasks = downloads.values();
        for (DownloadTask task : tasks) {
            if (isActive(task)) {
                active.add(task);
            }
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "active download size : " + active.size());
        }

    }

    private void logErrorCount() {
        ArrayList<DownloadTask> error = new ArrayList<DownloadTask>();
        Collection<DownloadTask> tasks = downloads.values();
        for (DownloadTask task : tasks) {
            if (isError(task)) {
                error.add(task);
            }
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "error download size : " + error.size());
        }

    }

    private void logFinishedCount() {
        ArrayList<DownloadTask> finished = new ArrayList<DownloadTask>();
        Collection<DownloadTask> tasks = downloads.values();
        for (DownloadTask task : tasks) {
            if (isFinished(task)) {
                finished.add(task);
            }
        }

        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "finished download size : " + finished.size());
        }
    }

    /**
     * Copies the handler's id-to-type entries into a local map first, so the loop walks that copy
     * rather than the handler's own map while cancelling, then forgets every tracked task.
     */
    @Override
    public void cancelAllNotification() {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "cancelAllNotification");
        }
        TreeMap<String, Integer> idCancelMap = new TreeMap<String, Integer>();
        TreeMap<String, Integer> notifications = handler.getNotificationsMap();
        if (notifications != null && !notifications.isEmpty()) {
            for (Map.Entry<String, Integer> entry : notifications.entrySet()) {
                idCancelMap.put(entry.getKey(), entry.getValue());
            }
        }

        if (idCancelMap != null && !idCancelMap.isEmpty()) {
            Set<Map.Entry<String, Integer>> entrySet = idCancelMap.entrySet();
            for (Map.Entry<String, Integer> entry : entrySet) {
                String id = entry.getKey();
                int cancelType = entry.getValue();
                handler.cancelNotificationFormMap(id, cancelType);
            }
        }

        downloads.clear();

    }

    @Override
    public void cancelNotification(String notificationId) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "cancelNotification id = " + notificationId);
        }

        // The task is read before removal so its state can choose which count to log; an unknown
        // URL gives a null task, which no test accepts, so nothing is logged.
        if (downloads != null) {
            DownloadTask task = downloads.get(notificationId);
            downloads.remove(notificationId);
            if (isActive(task)) {
                logActiveCount();
            } else if (isError(task)) {
                logErrorCount();
            } else if (isFinished(task)) {
                logFinishedCount();
            }
        }

    }

    /**
     * Only drops the local entry; the handler is not called.
     */
    public void removeNotificationId(String notificationId) {
        downloads.remove(notificationId);
    }

    /**
     * The handler is asked to remove entries under this class's TAG and the type, then local tasks
     * matching the same type are dropped.
     */
    public void removeNotificationType(int cancelType) {
        handler.removeNotificationId(TAG, cancelType);
        removeMatching(cancelType);
    }

    @Override
    public void updateFinishInstallNotification(DownloadTask task) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "updateFinishInstallNotification");
        }

        // Type 3 tasks are cancelled outright; any other type gets one more update pass for
        // logging and is then dropped, so even an active task does not stay tracked.
        if (task.getType() == 3) {
            cancelNotification(task.getUrl());
        } else {
            updateNotification(task);
            removeNotificationId(task.getUrl());
        }
    }

    @Override
    public void updateNotification(DownloadTask task) {
        if (Logging.isDebugLogging()) {
            Logging.d(TAG, "updateNotification");
        }

        // Only active tasks are stored; finished and error tasks are logged but neither stored nor
        // removed here.
        if (isActive(task)) {
            downloads.put(task.getUrl(), task);
            logErrorCount();
            logActiveCount();
        } else if (isFinished(task)) {
            logActiveCount();
        } else if (isError(task)) {
            logActiveCount();
            logErrorCount();
        }
    }

    @Override
    public void updateNotification(Collection<DownloadTask> updates) {
        // Null or empty input returns before any logging.
        if (updates == null || updates.isEmpty()) {

            return;
        }

        ArrayList<DownloadTask> extras = new ArrayList<DownloadTask>();
        for (DownloadTask task : updates) {
            if (task == null) {
                continue;
            }
            int netType = task.getNetType();
            // Tasks whose net type NetTypeUtils excludes are skipped entirely: not stored, not
            // cancelled, not deferred.
            if (NetTypeUtils.isExcluded(netType)) {
                continue;
            }
            if (isActive(task)) {
                downloads.put(task.getUrl(), task);
            } else {
                if (task.isVisibility()) {
                    extras.add(task);
                } else {
                    cancelNotification(task.getUrl());
                }
            }
        }

        // The active count is logged once after every active task has been stored, then each
        // deferred task goes through the single-task update.
        logActiveCount();
        for (DownloadTask task : extras) {
            updateNotification(task);
        }
    }

    static class NotificationItem {
        long totalBytes;
        long currentBytes;
        int progress;
        String[] texts;
        String message;

        NotificationItem() {
            totalBytes = 0;
            currentBytes = 0;
            progress = 0;
            // The two text slots start as nulls.
            texts = new String[2];
            message = null;
        }
    }
}
