/*
 * Front end of the IM core. A single instance, made by init, owns a ConnectManager pointed at the
 * push node address and an AckManager. It turns login, logout and message sends into connect and
 * send calls whose outcomes go back to caller callbacks. Successful sends are handed to the shared
 * ack timeout manager. Login saves the user id and opens the per-user database, and logout wipes
 * local state once the server reply arrives.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.connection.ConnectListener;
import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.entity.protocol.HttpRequest;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;

public class ImClient {

    private static ImClient instance = null;

    private Context context = null;
    private ConnectManager connectManager = null;
    private AckManager ackManager = null;

    /**
     * The heartbeat interval: 60000 ms.
     */
    private int heartbeatInterval = 60 * 1000;

    public ImClient(Context context, PacketHandler wildcardHandler) {
        this.context = context;
        // The wildcard handler is added before the AckManager, so each arriving packet reaches it
        // first.
        this.connectManager = new ConnectManager(this.context, ClientCommonMembers.serverAddress + "/im/v1/pushnode.do");
        this.connectManager.setHeartbeatInterval(heartbeatInterval);
        this.connectManager.addListener(wildcardHandler);
        ackManager = new AckManager(this.context, this.connectManager);
        this.connectManager.addListener(ackManager);
    }

    /**
     * Returns null until init has run.
     */
    public static ImClient getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the client; later calls with another context or handler are
     * ignored.
     */
    public static void init(Context context, PacketHandler wildcardHandler) {
        if (instance == null) {
            instance = new ImClient(context, wildcardHandler);
        }
    }

    /**
     * 发送消息
     * 
     * @param request
     * @param callback
     */
    public void sendMessage(final ImMessage message, final HttpRequest request, final long timeout,
            final MessageContent content, final SendMessageCallback callback) {
        // onFailure runs at once on the caller's thread when there is no live connection;
        // onSuccess runs only when an arrived packet matches the request.
        this.connectManager.sendPacketWithCallback(request, new ConnectManager.ConnectCallback() {
            @Override
            public void onSuccess() {
                ClientCommonMembers.pendingMessages.remove(message);
                ImDatabaseService.getInstance().updateMsgState(content.getCMsgID(), 2);
                if (null != callback) {
                    // The ack timeout starts only when a callback was passed. On expiry, the
                    // failure is posted to the main thread with ERROR_NETWORK and the entry is
                    // cancelled.
                    ClientCommonMembers.dispatcher.add(content, timeout, new AckTimeoutManager.TimeoutListener() {
                        @Override
                        public void onTimeout(final MessageContent msgContent) {
                            ClientCommonMembers.notifySendFailure(callback, IMClientError.ERROR_NETWORK, msgContent.getCMsgID());
                            ClientCommonMembers.dispatcher.cancel(content);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                LogDebug.e("ConnectManagerCore", "send message failed");
                ImDatabaseService.getInstance().updateMsgState(content.getCMsgID(), 0);
                ClientCommonMembers.pendingMessages.remove(message);
                // Failure is reported through the callback stored in sendCallbacks under the
                // client message id, not the callback argument. That callback is called directly
                // rather than posted to the main thread.
                SendMessageCallback<String> callback = ClientCommonMembers.sendCallbacks.get(content.getCMsgID());
                if (callback != null) {
                    LogDebug.d("ConnectManagerCore", "notify sendmsg failed");
                    callback.onFaile(content.getCMsgID(), IMClientError.ERROR_NETWORK);
                }
            }
        });
    }

    /**
     * 登陆
     * 
     * @param callback
     */
    public void login(final ResultCallback callback) {
        this.connectManager.connect(new ConnectListener() {
            @Override
            public void onConnected() {
                ClientCommonMembers.dispatcher.init();

                Preferences.getInstance().putString("CURRENT_USER_ID", ClientCommonMembers.userId);

                ImDatabaseService.init(ImClient.this.context, ClientCommonMembers.userId);

                ClientCommonMembers.notifyResult(callback, ClientCommonMembers.userId);
            }

            @Override
            public void onConnectFailed(int errorCode) {
                LogDebug.e("ConnectManagerCore", "Connect Failed errCode" + errorCode);
                ClientCommonMembers.notifyError(callback, errorCode);
            }
        });
    }

    public void setUid(String uid) {
        ackManager.setUid(uid);
    }

    /**
     * Sent without a callback, so it is dropped when not connected and no reply is awaited.
     */
    public void deviceLogin() {
        this.connectManager.sendPacket(RequestBuilder.buildDeviceLoginRequest());
    }

    public void logout(final ResultCallback callback) {
        final HttpMessage request = RequestBuilder.buildDeviceLogoutRequest();
        this.connectManager.sendPacketWithCallback(request, new ConnectManager.ConnectCallback() {

            @Override
            public void onSuccess() {
                Preferences.getInstance().putString("CURRENT_USER_ID", "");
                ImDatabaseService.getInstance().resetSendingState();
                ImDatabaseService.getInstance().clear();
                ImClient.this.connectManager.disconnect();
                ClientCommonMembers.dispatcher.clearAll();
                ClientCommonMembers.notifyResult(callback, ClientCommonMembers.userId);
            }

            @Override
            public void onFailure() {
                ClientCommonMembers.notifyError(callback, IMClientError.ERROR_LOGOUT);
            }
        });
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (this.connectManager != null) {
            this.connectManager.disconnect();
        }
    }

}
