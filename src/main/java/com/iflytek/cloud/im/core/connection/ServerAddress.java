/*
 * Immutable host and port pair for the push connection's server, set once in the constructor.
 */
package com.iflytek.cloud.im.core.connection;

/**
 * 长连接服务器地址
 */
public class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
