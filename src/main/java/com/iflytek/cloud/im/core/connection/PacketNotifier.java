package com.iflytek.cloud.im.core.connection;

import com.iflytek.cloud.im.core.entity.PacketListener;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.util.LogDebug;

import java.util.List;

/**
 * Delivers one packet to each listener in list order. A listener that throws is logged and the
 * rest are still notified. A null packet is not delivered.
 */
class PacketNotifier implements Runnable {
    private final String logTag = "PacketNotifier";
    private final HttpMessage packet;
    private final List<PacketListener> listeners;

    public PacketNotifier(HttpMessage packet, List<PacketListener> listeners) {
        this.packet = packet;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        if (packet == null) {
            return;
        }
        for (PacketListener listener : listeners) {
            try {
                listener.processPacket(packet);
            } catch (Exception e) {
                LogDebug.e(logTag, "run | listener failed", e);
            }
        }
    }
}
