/*
 * Holds one frame from the long connection exactly as its constructor received it. The getters
 * return the stored values, and isHeartbeat recognises heartbeats by path alone.
 */
package com.iflytek.cloud.im.core.util.net;

import java.util.Map;

/**
 * 长连接上读到的一帧：请求行的方法和路径、头部、正文
 */
public class Message {
    private static final String HEARTBEAT_PATH = "/im/v1/heartbeat";

    private final String method;
    private final String path;
    private final Map<String, String> headers;
    private final String body;

    /**
     * @param headers header names are looked up case-insensitively by MessageReader's map
     */
    public Message(String method, String path, Map<String, String> headers, String body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    /**
     * 是否心跳包
     */
    public boolean isHeartbeat() {
        // An exact, case-sensitive match: a null path gives false, and a path carrying a query
        // string does not match.
        return HEARTBEAT_PATH.equals(path);
    }
}
