package com.iflytek.cloud.im.core.service;

import com.iflytek.cloud.im.core.entity.PacketListener;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;

/**
 * 到达数据包的处理者。ConnectManager hands each arriving packet to onArrived; it also registers
 * handlers with the writer, whose "sent" notices come through processPacket and are ignored.
 */
public abstract class PacketHandler implements PacketListener {

    /**
     * "Sent" notice from the writer; does nothing.
     */
    @Override
    public void processPacket(HttpMessage packet) {
    }

    /**
     * 收到一个数据包
     */
    public abstract void onArrived(HttpMessage packet);

    /**
     * 连接状态变化
     */
    public void onConnectStatusChanged() {
    }
}
