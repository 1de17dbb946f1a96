package com.iflytek.cloud.im.listener;

/**
 * 消息构建结果回调(附件上传完成后)
 */
public interface BuildMsgResultCallback<T> {
    /**
     * 构建成功
     *
     * @param msg 构建好的消息
     */
    void onSuccess(T msg);

    /**
     * 构建失败
     *
     * @param obj       出错的对象
     * @param errorCode 错误码
     */
    void onError(Object obj, int errorCode);
}
