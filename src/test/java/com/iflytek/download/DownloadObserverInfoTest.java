/*
 * Checks two things about download progress reports: a DownloadObserverInfo keeps its fields
 * through a Parcel and computes its percentage, and DownloadTaskCallBack hands listener calls made
 * on any thread to its overrides on the main looper, in the order they were made.
 */
package com.iflytek.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.iflytek.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadObserverInfoTest {
    @Test
    public void survivesAParcelAndReportsPercent() {
        DownloadTask task = new DownloadTask("http://h/f.apk", 3);
        task.setStatus(1);
        DownloadObserverInfo info = new DownloadObserverInfo(task);
        info.setTotleBytes(2048);
        info.setCurrentBytes(2047);
        info.setFilePath("/sdcard/download/f.apk");
        info.setNetType(1);
        info.setLastDownloadTime(1234L);
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        info.setExtra(extra);
        // 2047 of 2048 bytes is 99.95 percent, and 99 comes back, so the value is cut down, not
        // rounded; it reaches 100 only when every byte is in.
        assertEquals(99, info.getPercent());

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before reading
        // the copy back.
        parcel.setDataPosition(0);
        DownloadObserverInfo copy = DownloadObserverInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("http://h/f.apk", copy.getUrl());
        assertEquals(3, copy.getType());
        assertEquals(1, copy.getStatus());
        // Visibility was never set on the task, so true here is the default carried through the
        // parcel.
        assertTrue(copy.isVisibility());
        assertEquals("/sdcard/download/f.apk", copy.getFilePath());
        assertEquals(1, copy.getNetType());
        assertEquals(1234L, copy.getLastDownloadTime());
        assertEquals("v", copy.getExtra().getString("k"));
        assertEquals(99, copy.getPercent());

        DownloadObserverInfo empty = new DownloadObserverInfo();
        // A bare info reports status -1, and percent 0 with no total bytes set, not a division
        // error.
        assertEquals(-1, empty.getStatus());
        assertEquals(0, empty.getPercent());
    }

    @Test
    public void callbackDeliversOnTheMainThread() throws Exception {
        final List<String> seen = new ArrayList<>();
        DownloadTaskCallBack callBack = new DownloadTaskCallBack() {
            private void note(String what, DownloadObserverInfo r) {
                seen.add(what + ":" + r.getUrl() + ":" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override public void onAdded(DownloadObserverInfo r) { note("added", r); }
            @Override public void onProgress(DownloadObserverInfo r) { note("progress", r); }
            @Override public void onRemoved(DownloadObserverInfo r) { note("removed", r); }
            @Override public void onStatusChanged(DownloadObserverInfo r) { note("status", r); }
        };
        final DownloadObserverInfo info = new DownloadObserverInfo();
        info.setUrl("u");
        // Calls the listener from a thread other than the main thread, as a download worker would.
        Thread worker = new Thread(() -> {
            callBack.getListener().onAdded(info);
            callBack.getListener().onProgress(info);
            callBack.getListener().onStatusChanged(info);
            callBack.getListener().onRemoved(info);
        });
        worker.start();
        worker.join();
        // The worker has finished, yet nothing has arrived, so each call was posted instead of run
        // on the caller's thread.
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper runs the four posted calls in the order they were made, each one
        // on the main looper.
        assertEquals(List.of("added:u:true", "progress:u:true", "status:u:true", "removed:u:true"), seen);
    }
}
