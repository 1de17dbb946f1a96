package com.iflytek.cloud.im.entity.msg;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attachment message for a video: the JSON constructor reads duration, size and thumbnail details
 * under short keys, fills in missing names from file ids, and processExtend writes the same keys
 * back, plus "name", onto a JSON object handed to it. The thumbnail size is kept as a string,
 * while duration, width and height are ints.
 */
public class VideoMsg extends AttachmentMsg {
    private int duration;
    private int width;
    private int height;
    private String thumbnailName;
    private String thumbnailFmt;
    private String thumbnailFid;
    private String thumbnailMd5;
    private String thumbnailSize;

    /**
     * Missing int keys become 0 and missing string keys become empty strings. For example, with no
     * "thumbName" and a "thumbFid" of "f1", thumbnailName becomes "f1"; in the same way an empty
     * inherited name is replaced by the inherited fid.
     */
    public VideoMsg(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.duration = jsonObject.optInt("dur");
        this.width = jsonObject.optInt("w");
        this.height = jsonObject.optInt("h");
        this.thumbnailName = jsonObject.optString("thumbName");
        this.thumbnailFmt = jsonObject.optString("thumbFmt");
        this.thumbnailFid = jsonObject.optString("thumbFid");
        this.thumbnailMd5 = jsonObject.optString("thumbMd5");
        this.thumbnailSize = jsonObject.optString("thumbSize");

        if (TextUtils.isEmpty(this.thumbnailName)) {
            this.thumbnailName = this.thumbnailFid;
        }

        // getName and getFid come from AttachmentMsg, whose constructor has already run at this
        // point.
        if (TextUtils.isEmpty(getName())) {
            setName(getFid());
        }
    }

    public int getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return this.height;
    }

    public String getThumbnailFid() {
        return this.thumbnailFid;
    }

    public String getThumbnailFmt() {
        return this.thumbnailFmt;
    }

    public String getThumbnailMd5() {
        return this.thumbnailMd5;
    }

    public String getThumbnailName() {
        return this.thumbnailName;
    }

    public String getThumbnailSize() {
        return this.thumbnailSize;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    protected void processExtend(JSONObject jsonObject) throws JSONException {
        jsonObject.put("dur", getDuration());
        jsonObject.put("w", getWidth());
        jsonObject.put("h", getHeight());
        jsonObject.put("name", getName());
        jsonObject.put("thumbName", getThumbnailName());
        jsonObject.put("thumbFid", getThumbnailFid());
        jsonObject.put("thumbMd5", getThumbnailMd5());
        jsonObject.put("thumbSize", getThumbnailSize());
        jsonObject.put("thumbFmt", getThumbnailFmt());
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    @Override
    public void setFid(String value) {
        super.setFid(value);
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void setThumbnailFid(String value) {
        this.thumbnailFid = value;
    }

    public void setThumbnailFmt(String value) {
        this.thumbnailFmt = value;
    }

    public void setThumbnailMd5(String value) {
        this.thumbnailMd5 = value;
    }

    public void setThumbnailName(String value) {
        this.thumbnailName = value;
    }

    public void setThumbnailSize(String value) {
        this.thumbnailSize = value;
    }

    public void setWidth(int value) {
        this.width = value;
    }
}
