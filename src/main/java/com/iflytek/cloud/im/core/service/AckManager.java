/*
 * Acknowledges every packet handed to it. onArrived bumps a counter and sends an ack request
 * carrying that count and the user id through the connect manager. The counter restarts on each
 * successful connect.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.util.LogDebug;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ack管理模块 对于接受成功的消息给服务器一个接受成功的ack
 * 
 */
public class AckManager extends PacketHandler {
	private ConnectManager connectManager;
	private final String tag = "AckManager";
	private AtomicLong syncId;
	private String uid;

	public AckManager(Context context, ConnectManager requestManager) {
		connectManager = requestManager;
		syncId = new AtomicLong(0);
	}

	private void sendAck(long syncId) {
		if (connectManager != null) {
			connectManager.sendPacket(RequestBuilder.buildMsgAckRequest(syncId, uid));
		}
	}

	@Override
	public void onArrived(HttpMessage packet) {
		// The increment is added by hand, so after a reset the first packet is acked with 1 and
		// the second with 2.
		long id = syncId.getAndIncrement() + 1;
		LogDebug.d(tag, "onArrived | ancrement syncId = " + id);
		sendAck(id);
	}

	/**
	 * Until setUid is called, the acks carry a null uid.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onConnectStatusChanged() {
		super.onConnectStatusChanged();
		LogDebug.d(tag, "onConnectStatusChanged | it' connected, reset syncId");
		syncId.set(0);
	}
}
