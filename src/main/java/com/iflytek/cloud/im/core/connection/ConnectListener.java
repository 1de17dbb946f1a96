package com.iflytek.cloud.im.core.connection;

/**
 * 一次连接尝试的结果回调（在连接线程上调用）
 */
public interface ConnectListener {
    /**
     * 连接成功
     */
    void onConnected();

    /**
     * 连接失败
     *
     * @param errorCode {@link com.iflytek.cloud.im.IMClientError} 错误码
     */
    void onConnectFailed(int errorCode);
}
