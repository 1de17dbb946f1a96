package com.iflytek.download.listener;

import com.iflytek.download.DownloadObserverInfo;

/**
 * Receives download events, on whatever thread raises them.
 */
public interface DownloadListener {
    void onAdded(DownloadObserverInfo result);

    void onRemoved(DownloadObserverInfo result);

    void onStatusChanged(DownloadObserverInfo result);

    void onProgress(DownloadObserverInfo result);
}
