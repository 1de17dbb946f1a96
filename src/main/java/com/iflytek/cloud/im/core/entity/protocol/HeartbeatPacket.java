/*
 * Fixed heartbeat frame: a GET header with a zero Content-Length and a blank line ending it,
 * followed by an empty body.
 */
package com.iflytek.cloud.im.core.entity.protocol;

/**
 * 心跳包：GET /im/v1/heartbeat，正文为空
 */
public class HeartbeatPacket extends HttpMessage {

    @Override
    public String buildHeader() {
        return "GET /im/v1/heartbeat HTTP/1.1" + lineBreak + "Content-Length: 0" + lineBreak + lineBreak;
    }

    @Override
    public String buildBody() {
        return "";
    }
}
