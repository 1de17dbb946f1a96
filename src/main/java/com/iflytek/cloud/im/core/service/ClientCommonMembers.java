/*
 * Process-wide static state shared by the IM client classes: credentials, the server address,
 * pending outgoing messages, per-message send callbacks and the ack timeout manager. The helpers
 * deliver callback results on the Android main thread. Each notify method posts to a Handler on
 * the main looper, so it may be called from any thread, and the callback runs later on the main
 * thread.
 */
package com.iflytek.cloud.im.core.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于放所有管理器相关的变量
 * 
 */
public class ClientCommonMembers {
    public static String userId = null;
    public static String appId = null;
    public static String appKey = null;
    public static String appSecret = null;
    /**
     * Base URL; ImClient appends the push node path to it to reach the address service.
     */
    public static String serverAddress = "http://im.pushnode.example:1208";
    public static Vector<ImMessage> pendingMessages = new Vector<ImMessage>();
    /**
     * Keyed by client message id; ImClient's send failure path looks the callback up here.
     */
    public static Map<String, SendMessageCallback<String>> sendCallbacks = new ConcurrentHashMap<String, SendMessageCallback<String>>();
    public static AckTimeoutManager dispatcher = new AckTimeoutManager();

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An id already held in userId is returned without reading preferences. Otherwise the id saved
     * under CURRENT_USER_ID by a successful login is read and cached; null is returned when both
     * are empty.
     */
    public static String getUserId() {
        if (TextUtils.isEmpty(userId)) {
            String uid = Preferences.getInstance().getString("CURRENT_USER_ID");
            if (TextUtils.isEmpty(uid)) {
                LogDebug.e("ClientCommonMembers", "Uid is null");
                return null;
            } else {
                userId = uid;
            }
        }
        return userId;
    }

    /**
     * 返回主线程错误结果
     * 
     * @param callback
     * @param errCode
     */
    public static <T> void notifyError(final ResultCallback<T> callback, final int errCode) {
        // The null check runs on the main thread, so a null callback makes the post a no-op.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(errCode);
                }
            }
        });

    }

    /**
     * 返回主线程成功结果
     * 
     * @param callback
     * @param result
     */
    public static <T> void notifyResult(final ResultCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });

    }

    /**
     * 返回主线程发送失败结果
     * 
     * @param callback
     * @param errorCode
     * @param msgId
     */
    public static <T> void notifySendFailure(final SendMessageCallback<T> callback, final int errorCode, final T msgId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFaile(msgId, errorCode);
                }
            }
        });

    }

    /**
     * 返回主线程发送成功结果
     * 
     * @param callback
     * @param msgId
     * @param timestamp
     */
    public static <T> void notifySendSuccess(final SendMessageCallback<T> callback, final T msgId, final long timestamp) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(msgId, timestamp);
                }
            }
        });
    }
}
