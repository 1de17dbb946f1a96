package com.iflytek.cloud.im.listener;

/**
 * 音视频控制消息监听，在主线程回调
 */
public interface AvControlMsgListener {
    /**
     * 收到一条音视频控制消息
     *
     * @param msg 整个消息包的JSON文本
     */
    void onMsg(String msg);
}
