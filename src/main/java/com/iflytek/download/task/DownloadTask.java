/*
 * Holds the state of one download: its type, URL, file paths, MIME type, status, byte counts,
 * error code, range flag, extra bundle, net type and last download time. Status, visibility and
 * net type have setters; every other field is set only by the constructor or not at all.
 */
package com.iflytek.download.task;

import android.os.Bundle;

/**
 * One download. Status: 0, 1, 3 active, 4 finished, 6 failed (see DownloadNotification).
 */
public class DownloadTask {
    private int type;
    private String title;
    private String desc;
    private String url;
    private String filePath;
    private String specifiedPath;
    private String mimeType;
    private int status;
    private long totalBytes;
    private long currentBytes;
    private int errorCode;
    private boolean range;
    /**
     * New tasks start visible.
     */
    private boolean visibility = true;
    private Bundle extra;
    /**
     * The default of NET_TYPE_ANY is never excluded by NetTypeUtils.isExcluded, so a task is shown
     * in notifications unless its net type is set to something other than 0, 1 or 2.
     */
    private int netType = NetTypeUtils.NET_TYPE_ANY;
    private long lastDownloadTime;

    /**
     * Only url and type are set here; the other strings and extra stay null, and status, byte
     * counts and error code stay 0.
     */
    public DownloadTask(String url, int type) {
        this.url = url;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getSpecifiedPath() {
        return specifiedPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isRange() {
        return range;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public Bundle getExtra() {
        return extra;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }
}
