package com.iflytek.cloud.im.core.entity;

import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.entity.protocol.HttpRequest;
import com.iflytek.cloud.im.core.util.net.Message;

/**
 * 将长连接读到的帧转为 HttpMessage
 */
public class PacketParser {

    /**
     * GET frames become HttpRequest.get, any other method HttpRequest.post, with the frame's
     * path, body and headers.
     *
     * @return 数据包，message 为 null 时返回 null
     */
    public static HttpMessage parserPacket(Message message) {
        if (message == null) {
            return null;
        }
        HttpRequest request;
        if (HttpRequest.HttpMethod.GET.toString().equalsIgnoreCase(message.getMethod())) {
            request = HttpRequest.get(message.getPath(), message.getBody());
        } else {
            request = HttpRequest.post(message.getPath(), message.getBody());
        }
        if (message.getHeaders() != null) {
            request.addHeaders(message.getHeaders());
        }
        return request;
    }
}
