package com.iflytek.cloud.im;

/**
 * Error codes that the SDK reports through its callbacks.
 */
public class IMClientError {
    /** 网络异常：未连接、发送失败或ACK超时 */
    public static final int ERROR_NETWORK = 20001;
    /** 注销失败 */
    public static final int ERROR_LOGOUT = 20002;
    /** 参数错误 */
    public static final int ERROR_PARAMETER = 20003;
    /** 文件下载失败 */
    public static final int ERROR_DOWNLOAD_FILE_EXCEPTION = 20004;
    /** 长连接建立失败 */
    public static final int ERROR_SOCKET_FAILED = 20005;
}
