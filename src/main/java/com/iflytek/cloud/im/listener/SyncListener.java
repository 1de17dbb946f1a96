package com.iflytek.cloud.im.listener;

/**
 * 消息同步结果监听
 */
public interface SyncListener {
    /**
     * 同步完成
     *
     * @param count 同步到的消息条数
     */
    void onSuccess(int count);

    /**
     * 同步失败
     *
     * @param errorCode 错误码
     */
    void onError(int errorCode);
}
