/*
 * Checks notifications built by NotificationUtils and its helpers, reading titles, texts, flags
 * and the tap and delete pending intents through shadow objects. It also checks the storage
 * helpers against a simulated external storage state and registered file system stats.
 */
package com.iflytek.util.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsOngoingOrTapToCloseNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        // At the SDK level this test runs on, the V16 helper is expected.
        assertTrue(NotificationUtils.createHelper() instanceof NotificationHelperV16);
        Intent open = new Intent("com.example.OPEN");
        // The empty title is expected to fall back to the fixed title checked below; true here
        // makes the notification ongoing.
        Notification ongoing = NotificationUtils.showNotification(app, android.R.drawable.stat_sys_download,
                open, null, "", "Downloading", true, false);
        assertEquals("IM Client", ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Downloading", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ShadowPendingIntent tap = shadowOf(ongoing.contentIntent);
        // The given open intent becomes an activity pending intent carrying the same action.
        assertTrue(tap.isActivityIntent());
        assertEquals("com.example.OPEN", tap.getSavedIntent().getAction());

        // With no delete intent passed, none is set on the notification.
        assertNull(ongoing.deleteIntent);

        Notification done = NotificationUtils.showNotification(app, android.R.drawable.stat_sys_download_done,
                null, new Intent("com.example.DELETE"), "Title", "Done", false, true);
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertFalse((done.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // With a null open intent the tap target is a service pending intent, while the delete
        // intent is sent as a broadcast.
        assertTrue(shadowOf(done.contentIntent).isServiceIntent());
        ShadowPendingIntent delete = shadowOf(done.deleteIntent);
        assertTrue(delete.isBroadcastIntent());
        assertEquals("com.example.DELETE", delete.getSavedIntent().getAction());
    }

    @Test
    public void helpersAddTheItemIconAsLargeIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The item bitmap is set as the large icon by reference, not copied.
        Notification v14 = new NotificationHelperV14().buildPendingNotification(app,
                android.R.drawable.stat_sys_download, icon, null, null, null, "m", false, false);
        assertSame(icon, v14.largeIcon);
    }

    @Test
    public void storageChecks() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(StorageUtils.isExternalStorageMounted());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StorageUtils.isExternalStorageMounted());
        String path = tmp.getRoot().getPath();
        // Registers 1000 total, free and available blocks for the temporary folder's path.
        ShadowStatFs.registerStats(path, 1000, 1000, 1000);
        // four blocks are held back
        assertEquals(996L * 4096, StorageUtils.getAvailableSize(path));
        // An empty path gives 0 instead of throwing.
        assertEquals(0, StorageUtils.getAvailableSize(""));
        assertNotNull(StorageUtils.getExternalStoragePath());
    }
}
