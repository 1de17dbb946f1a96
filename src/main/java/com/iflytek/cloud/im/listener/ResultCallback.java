package com.iflytek.cloud.im.listener;

/**
 * 异步操作结果回调
 */
public interface ResultCallback<T> {
    /**
     * 操作成功
     *
     * @param result 结果
     */
    void onSuccess(T result);

    /**
     * 操作失败
     *
     * @param errorCode {@link com.iflytek.cloud.im.IMClientError} 错误码
     */
    void onError(int errorCode);
}
