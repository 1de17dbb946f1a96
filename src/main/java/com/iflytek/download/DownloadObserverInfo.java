/*
 * Holds a snapshot of one download task's state that can be written to and read back from an
 * Android Parcel. An instance is filled from a DownloadTask, copied from another instance, or
 * rebuilt from a Parcel through CREATOR. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order, since a Parcel carries no field names. getPercent derives
 * progress from the two byte counts.
 */
package com.iflytek.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.download.task.DownloadTask;

public class DownloadObserverInfo implements Parcelable {
    private int type;
    private String title;
    private String desc;
    private String url;
    private String filePath;
    private String specifiedPath;
    private String mimeType;
    /**
     * Stays -1 when the no-argument constructor is used and nothing sets it.
     */
    private int status = -1;
    private long totleBytes;
    private long currentBytes;
    /**
     * Also -1 until set or copied.
     */
    private int errorCode = -1;
    private boolean range;
    private boolean visibility;
    /**
     * May be null; Parcel.writeBundle and readBundle carry a null Bundle through as null.
     */
    private Bundle extra;
    private int netType;
    private long lastDownloadTime;

    public DownloadObserverInfo() {
    }

    /**
     * Copies every field from the task, so the snapshot does not follow later changes to the
     * task's primitive fields.
     */
    public DownloadObserverInfo(DownloadTask task) {
        type = task.getType();
        title = task.getTitle();
        url = task.getUrl();
        filePath = task.getFilePath();
        specifiedPath = task.getSpecifiedPath();
        desc = task.getDesc();
        mimeType = task.getMimeType();
        status = task.getStatus();
        totleBytes = task.getTotalBytes();
        currentBytes = task.getCurrentBytes();
        errorCode = task.getErrorCode();
        range = task.isRange();
        visibility = task.isVisibility();
        extra = task.getExtra();
        lastDownloadTime = task.getLastDownloadTime();
        netType = task.getNetType();
    }

    /**
     * getExtra returns the field itself, so the new instance and the source share one Bundle, and
     * changes to it show in both.
     */
    public DownloadObserverInfo(DownloadObserverInfo info) {
        type = info.getType();
        title = info.getTitle();
        url = info.getUrl();
        filePath = info.getFilePath();
        specifiedPath = info.getSpecifiedPath();
        desc = info.getDesc();
        mimeType = info.getMimeType();
        status = info.getStatus();
        totleBytes = info.getTotleBytes();
        currentBytes = info.getCurrentBytes();
        errorCode = info.getErrorCode();
        range = info.isRange();
        visibility = info.isVisibility();
        extra = info.getExtra();
        lastDownloadTime = info.getLastDownloadTime();
        netType = info.getNetType();

    }

    /**
     * Reads in exactly the order writeToParcel writes: type, title, url, filePath, specifiedPath,
     * desc, mimeType, status, the two byte counts, errorCode, range, visibility, extra, netType,
     * lastDownloadTime. Reading out of order would shift every later field.
     */
    public DownloadObserverInfo(Parcel in) {
        type = in.readInt();
        title = in.readString();
        url = in.readString();
        filePath = in.readString();
        specifiedPath = in.readString();
        desc = in.readString();
        mimeType = in.readString();
        status = in.readInt();
        totleBytes = in.readLong();
        currentBytes = in.readLong();
        errorCode = in.readInt();
        // The booleans travel as ints; only 1 reads back as true, any other value as false.
        range = in.readInt() == 1;
        visibility = in.readInt() == 1;
        extra = in.readBundle();
        netType = in.readInt();
        lastDownloadTime = in.readLong();

    }

    @Override
    public int describeContents() {
        // No flagged contents, such as file descriptors, are written.
        return 0;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Bundle getExtra() {
        return extra;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getNetType() {
        return netType;
    }

    /**
     * A total of 0 returns 0 to avoid dividing by zero. Otherwise the fraction is scaled and
     * truncated: 512 of 2048 bytes gives 0.25 × 100 = 25, and 1 of 3 bytes gives 33.33, cast down
     * to 33.
     */
    public int getPercent() {
        if (totleBytes == 0) {
            return 0;
        }
        return (int) ((currentBytes * 1.0 / totleBytes) * 100);
    }

    public String getSpecifiedPath() {
        return specifiedPath;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTotleBytes() {
        return totleBytes;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRange() {
        return range;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setNetType(int pNetType) {
        netType = pNetType;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public void setSpecifiedPath(String specifiedPath) {
        this.specifiedPath = specifiedPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotleBytes(long totleBytes) {
        this.totleBytes = totleBytes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(specifiedPath);
        dest.writeString(desc);
        dest.writeString(mimeType);
        dest.writeInt(status);
        dest.writeLong(totleBytes);
        dest.writeLong(currentBytes);
        dest.writeInt(errorCode);
        dest.writeInt(range ? 1 : 0);
        dest.writeInt(visibility ? 1 : 0);
        dest.writeBundle(extra);
        dest.writeInt(netType);
        dest.writeLong(lastDownloadTime);

    }

    /**
     * The Android framework uses this CREATOR to rebuild instances; it delegates to the Parcel
     * constructor. newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<DownloadObserverInfo> CREATOR = new Parcelable.Creator<DownloadObserverInfo>() {

        @Override
        public DownloadObserverInfo createFromParcel(Parcel in) {
            return new DownloadObserverInfo(in);
        }

        @Override
        public DownloadObserverInfo[] newArray(int size) {
            return new DownloadObserverInfo[size];
        }
    };

}
