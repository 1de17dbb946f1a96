/*
 * Checks which download tasks DownloadNotification tracks and how it cancels notifications; the
 * tracked set is read back from the "active download size" debug line it logs. Debug logging is
 * switched on before each test and off after it, and each test builds a fresh
 * DownloadNotification. Tasks are made with a URL and a status, and a task's URL is what the
 * tracked set is keyed by.
 */
package com.iflytek.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.iflytek.download.task.DownloadTask;
import com.iflytek.notification.NotificationConfig;
import com.iflytek.util.log.Logging;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The tracked tasks are seen through the counts DownloadNotification logs in debug mode. */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownloadNotification notification;

    @Before
    public void setUp() {
        // Without debug logging the count lines are never written and lastActiveCount would return
        // null; the flag is set through a static call, so tearDown turns it off again for other
        // tests.
        Logging.setDebugLogging(true);
        notification = new DownloadNotification(app, new NotificationConfig());
    }

    @After
    public void tearDown() {
        Logging.setDebugLogging(false);
    }

    private static DownloadTask task(String url, int status) {
        DownloadTask task = new DownloadTask(url, 1);
        task.setStatus(status);
        return task;
    }

    /**
     * Walks the log from newest to oldest, so it returns the count from the most recent update; it
     * returns null if nothing was logged.
     */
    private static String lastActiveCount() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DownloadNotification");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).type == Log.DEBUG && logs.get(i).msg.startsWith("active download size")) {
                return logs.get(i).msg;
            }
        }
        return null;
    }

    @Test
    public void tracksActiveTasksByUrl() {
        notification.updateNotification(task("http://h/a", 1));
        notification.updateNotification(task("http://h/a", 3));
        notification.updateNotification(task("http://h/b", 0));
        // Two updates of the same URL count once: a and b give 2.
        assertEquals("active download size : 2", lastActiveCount());
        notification.cancelNotification("http://h/a");
        assertEquals("active download size : 1", lastActiveCount());
        // After a is cancelled only b is left; the finish-install update then takes b out, and c
        // with status 4 is not added, giving 0.
        notification.updateFinishInstallNotification(task("http://h/b", 1));
        notification.updateNotification(task("http://h/c", 4));
        assertEquals("active download size : 0", lastActiveCount());

        DownloadTask hidden = task("http://h/d", 1);
        hidden.setVisibility(false);
        DownloadTask excluded = task("http://h/e", 1);
        excluded.setNetType(99);
        // From f, null, the hidden task and the task with net type 99, only f is counted, so null
        // entries are skipped in a list update.
        notification.updateNotification(Arrays.asList(task("http://h/f", 1), null, hidden, excluded));
        assertEquals("active download size : 1", lastActiveCount());
    }

    @Test
    public void cancelsByTypeAndAll() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = new Notification.Builder(app, "downloads")
                .setSmallIcon(android.R.drawable.stat_sys_download).build();
        nm.notify("DownloadNotification", 1001, shown);
        nm.notify("http://h/a", 1001, shown);
        nm.notify("http://h/b", 1003, shown);

        notification.updateNotification(task("http://h/a", 1));
        // Cancels the notifications with id 1001, whichever tag they carry, so only the 1003 one
        // is left.
        notification.removeNotificationType(1001);
        assertEquals(1, shadowOf(nm).size());
        notification.updateNotification(task("http://h/z", 4));
        // Updating an unrelated URL logs 0, so removing the type also dropped a from the tracked
        // set.
        assertEquals("active download size : 0", lastActiveCount());

        notification.cancelAllNotification();
        // Clears the remaining notification, even though its URL was never tracked.
        assertEquals(0, shadowOf(nm).size());
    }
}
