package com.iflytek.cloud.im.utils;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.iflytek.cloud.im.core.util.FileUtil;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.entity.msg.AudioMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.ImageMsg;
import com.iflytek.cloud.im.entity.msg.TextMsg;
import com.iflytek.cloud.im.entity.msg.VideoMsg;
import com.iflytek.cloud.im.listener.BuildMsgResultCallback;
import com.iflytek.cloud.storage.CloudStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds chat messages to send. Attachments are uploaded through CloudStorage on a background
 * thread first; the callback then gets the filled message on the main looper.
 */
public class MessageBuilder {
    private static final String TAG = "MessageBuilder";

    /** msgType of text; the attachments' are the numbers FileDownloader.download takes. */
    private static final int MSG_TYPE_TEXT = 0;
    private static final int MSG_TYPE_IMAGE = 1;
    private static final int MSG_TYPE_AUDIO = 2;
    private static final int MSG_TYPE_VIDEO = 3;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageBuilder() {
    }

    /**
     * A text message.
     *
     * @param single     true: to is a user (recvType 0); false: to is a group (recvType 1)
     * @param type       the postType (server post-processing)
     * @param semanticId kept in ext when not empty
     */
    public static CommonMsgContent buildTextMsgcontent(String content, String to, boolean single, int type,
                                                       String semanticId) {
        CommonMsgContent msg = newMessage(to, single ? 0 : 1, MSG_TYPE_TEXT);
        msg.setPostType(type);
        msg.setMsgBody(new TextMsg(content).msg2String());
        if (!TextUtils.isEmpty(semanticId)) {
            msg.setExt(semanticId);
        }
        return msg;
    }

    /**
     * An image message (msgType 1) whose body describes the uploaded original image, or the big
     * one when no original is given.
     *
     * @param group true: to is a group (recvType 1); false or null: a user (recvType 0)
     * @return the message, filled in later; the callback gets the same object
     */
    public static CommonMsgContent buildImgMsgContent(final String original, final String big, Boolean group,
                                                      String to, BuildMsgResultCallback<CommonMsgContent> callback) {
        final String path = TextUtils.isEmpty(original) ? big : original;
        return buildInBackground(newMessage(to, Boolean.TRUE.equals(group) ? 1 : 0, MSG_TYPE_IMAGE), callback,
                new Filler() {
                    @Override
                    public void fill(CommonMsgContent msg) throws BuildException, IOException, JSONException {
                        JSONObject body = attachment(path);
                        msg.setMsgBody(new ImageMsg(body).msg2String());
                    }
                });
    }

    /**
     * An audio message (msgType 2) for a recorded file.
     *
     * @param duration the play length as number text ("dur"; 0 when not a number)
     * @param group    true: to is a group (recvType 1); false: a user (recvType 0)
     * @param type     the postType (server post-processing asked for; 0 none)
     */
    public static CommonMsgContent buildAudioMsgContent(final String url, final String duration, boolean group,
                                                        int type, String to,
                                                        BuildMsgResultCallback<CommonMsgContent> callback) {
        CommonMsgContent message = newMessage(to, group ? 1 : 0, MSG_TYPE_AUDIO);
        message.setPostType(type);
        return buildInBackground(message, callback, new Filler() {
            @Override
            public void fill(CommonMsgContent msg) throws BuildException, IOException, JSONException {
                JSONObject body = attachment(url);
                body.put("dur", parseInt(duration));
                msg.setMsgBody(new AudioMsg(body).msg2String());
            }
        });
    }

    /**
     * A video message (msgType 3): the video and its thumbnail image are uploaded; w and h are the
     * thumbnail's size, dur the video length in seconds when it can be read (else 0).
     *
     * @param message     kept in ext when not empty
     * @param group       true: to is a group (recvType 1); false: a user (recvType 0)
     * @param videoImgUrl thumbnail image file; may be empty
     */
    public static CommonMsgContent buildVideoMsgContent(String message, boolean group, String to,
                                                        final String videoImgUrl, final String orignalVideoUrl,
                                                        BuildMsgResultCallback<CommonMsgContent> callback) {
        CommonMsgContent content = newMessage(to, group ? 1 : 0, MSG_TYPE_VIDEO);
        if (!TextUtils.isEmpty(message)) {
            content.setExt(message);
        }
        return buildInBackground(content, callback, new Filler() {
            @Override
            public void fill(CommonMsgContent msg) throws BuildException, IOException, JSONException {
                JSONObject body = attachment(orignalVideoUrl);
                body.put("dur", videoSeconds(orignalVideoUrl));
                if (!TextUtils.isEmpty(videoImgUrl)) {
                    JSONObject thumb = attachment(videoImgUrl);
                    body.put("thumbName", thumb.getString("name"));
                    body.put("thumbFmt", thumb.getString("fmt"));
                    body.put("thumbFid", thumb.getString("fid"));
                    body.put("thumbMd5", thumb.getString("md5"));
                    body.put("thumbSize", String.valueOf(thumb.getInt("size")));
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(videoImgUrl, bounds);
                    body.put("w", Math.max(bounds.outWidth, 0));
                    body.put("h", Math.max(bounds.outHeight, 0));
                }
                msg.setMsgBody(new VideoMsg(body).msg2String());
            }
        });
    }

    /** The header every built message shares; cMsgID is a new UUID. */
    private static CommonMsgContent newMessage(String to, int recvType, int msgType) {
        CommonMsgContent msg = new CommonMsgContent();
        msg.setSender(ClientCommonMembers.getUserId());
        msg.setReceiver(to);
        msg.setRecvType(recvType);
        msg.setcMsgID(UUID.randomUUID().toString());
        msg.setSendTime(System.currentTimeMillis());
        msg.setMsgType(msgType);
        return msg;
    }

    /**
     * Runs filler on a new thread, then reports on the main looper: onSuccess(msg), or onError(msg,
     * ERROR_NETWORK) for a failed upload, onError(msg, ERROR_PARAMETER) for a missing file or any
     * other failure.
     */
    private static CommonMsgContent buildInBackground(final CommonMsgContent msg,
                                                      final BuildMsgResultCallback<CommonMsgContent> callback,
                                                      final Filler filler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                try {
                    filler.fill(msg);
                } catch (BuildException e) {
                    LogDebug.e(TAG, "build failed: " + e.getMessage());
                    error = IMClientError.ERROR_PARAMETER;
                } catch (IOException e) {
                    LogDebug.e(TAG, "upload failed", e);
                    error = IMClientError.ERROR_NETWORK;
                } catch (JSONException | RuntimeException e) {
                    LogDebug.e(TAG, "build failed", e);
                    error = IMClientError.ERROR_PARAMETER;
                }
                final int code = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (code == 0) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onError(msg, code);
                        }
                    }
                });
            }
        }, "MessageBuilder").start();
        return msg;
    }

    /**
     * Uploads a local file and returns its attachment keys: md5, name, fmt (extension, lower
     * case), size, fid.
     */
    private static JSONObject attachment(String path) throws BuildException, IOException, JSONException {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            throw new BuildException("no such file: " + path);
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        JSONObject json = new JSONObject();
        try {
            json.put("md5", FileUtil.getFileMd5(path));
        } catch (FileNotFoundException e) {
            throw new BuildException("cannot read: " + path);
        }
        json.put("name", name);
        json.put("fmt", dot < 0 ? "" : name.substring(dot + 1).toLowerCase());
        json.put("size", (int) file.length());
        json.put("fid", CloudStorage.getCloudStorage().upload(path));
        return json;
    }

    private static int parseInt(String text) {
        try {
            return (int) Math.round(Double.parseDouble(text.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Video length in whole seconds (rounded up), 0 when it cannot be read. */
    private static int videoSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) ((Long.parseLong(ms) + 999) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }

    /** Fills a message's body in the background. */
    private interface Filler {
        void fill(CommonMsgContent msg) throws BuildException, IOException, JSONException;
    }

    /** A local file that cannot be used. */
    private static class BuildException extends Exception {
        BuildException(String message) {
            super(message);
        }
    }
}
