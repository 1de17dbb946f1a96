/*
 * Keeps one AckTimer per outgoing MessageContent in a map keyed by the message, and every access
 * synchronizes on that map. init() must run before add, cancel, cancelByMsgId or clearAll, because
 * until then the map is null and cannot be locked. add starts a timer for a message, the cancel
 * methods stop one timer and drop it, and clearAll stops every timer and empties the map.
 */
package com.iflytek.cloud.im.core.service;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.im.entity.msg.MessageContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息ACK管理类
 */
public class AckTimeoutManager {
    /**
     * Created only by init(). A second add for an equal message replaces the map entry, and only
     * the newest timer is then reachable.
     */
    private HashMap<MessageContent, AckTimer> pendingAcks; // ACK 存储
    private Handler         handler;

    public AckTimeoutManager(){
        handler = new Handler(Looper.getMainLooper());
    }
    public void init() {
        pendingAcks = new HashMap<MessageContent, AckTimer>(20);
    }

    /**
     * 取消消息的ACK计时并移除
     * 
     * @param msg
     */
    public void cancel(MessageContent msg) {
        synchronized (pendingAcks) {
            pendingAcks.get(msg).stop();
            pendingAcks.remove(msg);
        }
    }

    public void add(MessageContent msg, long timeoutTime, TimeoutListener listener) {
        synchronized (pendingAcks) {
            // The timer is stored before it is started, so a cancel that runs right after add
            // finds it.
            AckTimer ackTimer = new AckTimer(timeoutTime, msg, listener);
            pendingAcks.put(msg, ackTimer);
            ackTimer.start();
            pendingAcks.notify();
        }
    }

    /**
     * ACK超时的监听器
     * 
     */
    public interface TimeoutListener {
        void onTimeout(MessageContent msg);
    }

    public void cancelByMsgId(String msgId) {
        synchronized (pendingAcks) {
            // Matches on the client message id rather than on message equality. Only the first
            // match is stopped and removed.
            for (Map.Entry<MessageContent, AckTimer> entry : pendingAcks.entrySet()) {
                if (msgId.equals(entry.getKey().getCMsgID())) {
                    pendingAcks.get(entry.getKey()).stop();
                    pendingAcks.remove(entry.getKey());
                    // Leaving the loop right after remove avoids iterating further over a map that
                    // was changed during the iteration.
                    break;
                }
            }
        }
    }

    public void clearAll() {
        synchronized (pendingAcks) {
            for (AckTimer timer : pendingAcks.values()) {
                timer.stop();
            }
            // Each timer is stopped before the map is cleared, because after clear() the timers
            // can no longer be reached.
            pendingAcks.clear();
            pendingAcks.notifyAll();
        }
    }
}
