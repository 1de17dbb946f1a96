package com.iflytek.cloud.im.core.connection;

/**
 * 长连接状态通知
 */
public interface ConnectionListener {
    /**
     * 连接建立成功
     */
    void connectionSuccessful();

    /**
     * 连接被主动关闭
     */
    void connectionClosed();

    /**
     * 连接因错误断开
     */
    void connectionClosedOnError(Exception e);

    /**
     * 重连成功
     */
    void reconnectionSuccessful();

    /**
     * 重连失败
     *
     * @param e 失败原因，可能为 null
     */
    void reconnectionFailed(Exception e);
}
