/*
 * Schedules one timeout per message on the main looper. The constructor wraps msg and listener in
 * a single Runnable, start posts it timeoutSeconds later, and stop removes it. Because that
 * Runnable is built only once, stop removes exactly what start posted, including every copy if
 * start ran twice.
 */
package com.iflytek.cloud.im.core.service;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.im.entity.msg.MessageContent;

/**
 * 单条消息的ACK计时器：start 后 timeout 秒在主线程回调 onTimeout，stop 取消
 */
public class AckTimer {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final long timeoutSeconds;
    private final Runnable timeoutTask;

    /**
     * @param timeoutSeconds 超时时间（秒）
     */
    public AckTimer(long timeoutSeconds, final MessageContent msg, final AckTimeoutManager.TimeoutListener listener) {
        this.timeoutSeconds = timeoutSeconds;
        this.timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTimeout(msg);
                }
            }
        };
    }

    /**
     * 开始计时
     */
    public void start() {
        // Seconds are converted to milliseconds, so a timeout of 10 posts the task 10000 ms ahead.
        handler.postDelayed(timeoutTask, timeoutSeconds * 1000);
    }

    /**
     * 取消计时；已超时或未开始时无影响
     */
    public void stop() {
        handler.removeCallbacks(timeoutTask);
    }
}
