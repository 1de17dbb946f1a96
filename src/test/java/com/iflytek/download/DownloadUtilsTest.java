/*
 * Checks DownloadUtils' storage and network checks, their toasts, the error texts, titles and byte
 * sizes it formats, and the intent it uses to install an APK. Robolectric's shadows set the
 * storage state and the active network and capture toasts and started activities.
 */
package com.iflytek.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checksStorageThenNetworkAndToastsTheOutcome() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted and Robolectric's default network, the check returns 0 and the
        // added toast is shown.
        assertEquals(0, DownloadUtils.checkSdAndNet(app));
        assertTrue(DownloadUtils.checkAndShowToast(app));
        assertEquals("Added to the download list", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the check returns 900 and the network toast is shown.
        assertEquals(900, DownloadUtils.checkSdAndNet(app));
        assertFalse(DownloadUtils.showSdAndNetToast(app));
        assertEquals("Network unavailable, check your connection", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Storage is now removed while the network is still missing, and the storage code 801801
        // comes back, so storage is checked before the network.
        assertEquals(801801, DownloadUtils.checkSdAndNet(app));
        assertFalse(DownloadUtils.isSdAndNetReady(801801));
        // Only some codes block a download: a missing storage card does, a missing file does not.
        assertTrue(DownloadUtils.isSdAndNetReady(801812));
        // 907 shows no toast
        int shown = ShadowToast.shownToastCount();
        assertTrue(DownloadUtils.showAddedToast(app, 907));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void describesErrorsAndSizes() {
        assertEquals("OK", DownloadUtils.getDownloadErrorDescription(app, 0));
        assertEquals("Network error", DownloadUtils.getDownloadErrorDescription(app, 404));
        assertEquals("File not found", DownloadUtils.getDownloadErrorDescription(app, 801812));
        assertEquals("No storage card found", DownloadUtils.getDownloadErrorDescription(app, 801801));
        assertEquals("Unknown error", DownloadUtils.getDownloadErrorDescription(app, -5));
        assertEquals("Application", DownloadUtils.getDefaultDownloadTitle(app, 3));
        assertEquals("File", DownloadUtils.getDefaultDownloadTitle(app, 1));
        Locale locale = Locale.getDefault();
        // The default locale is pinned to US so the sizes are formatted with a decimal point, and
        // restored in finally so other tests see their own locale.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("500Bytes", DownloadUtils.getSize(500));
            // 1536 / 1024 = 1.5, shown in K; below 1024 bytes the raw count is shown as Bytes.
            assertEquals("1.5K", DownloadUtils.getSize(1536));
            // 2359296 / 1048576 = 2.25, shown in M.
            assertEquals("2.25M", DownloadUtils.getSize(2359296));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(DownloadUtils.getDownloadPath().endsWith("/download/"));
    }

    @Test
    public void installOpensThePackageInstaller() {
        DownloadUtils.installApp(app, "/sdcard/download/app.apk");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The path is turned into a file URI with the package-archive type, which is what the
        // package installer opens.
        assertEquals("file:///sdcard/download/app.apk", started.getData().toString());
        // The activity is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
