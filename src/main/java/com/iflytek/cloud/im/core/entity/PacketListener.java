package com.iflytek.cloud.im.core.entity;

import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;

/**
 * 数据包监听
 */
public interface PacketListener {
    /**
     * 处理一个数据包
     */
    void processPacket(HttpMessage packet);
}
