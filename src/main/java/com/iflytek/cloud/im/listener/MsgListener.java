package com.iflytek.cloud.im.listener;

import com.iflytek.cloud.im.entity.msg.MessageContent;

/**
 * 消息接收监听，在主线程回调
 */
public interface MsgListener {
    /**
     * 收到一条消息
     *
     * @param msg 消息内容
     */
    void onMsg(MessageContent msg);
}
