package com.iflytek.cloud.im.listener;

/**
 * 消息发送结果回调
 */
public interface SendMessageCallback<T> {
    /**
     * 发送成功
     *
     * @param msgId    消息在本地的唯一标志
     * @param serverId 消息在服务端的唯一标志(seqID)
     */
    void onSuccess(T msgId, long serverId);

    /**
     * 发送失败
     *
     * @param msgId     消息在本地的唯一标志
     * @param errorCode 错误码
     */
    void onFaile(T msgId, int errorCode);
}
