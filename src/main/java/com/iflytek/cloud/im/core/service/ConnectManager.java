/*
 * Owns the push connection and its lifecycle. connect starts a background ConnectTask that
 * resolves host and port, creates and wires a PushConnection, arms a heartbeat alarm and reports
 * through a ConnectListener. Incoming packets reach processPacket, which fans them out to every
 * registered PacketHandler, while innerListener completes callbacks waiting on
 * sendPacketWithCallback. Each heartbeat alarm sends a heartbeat, or tears down and reconnects
 * when the link is closed or silent too long, and then re-arms itself. disconnect destroys the
 * connection and cancels the alarm; reconnect does that and then hands over to the
 * ReconnectionManager.
 */
package com.iflytek.cloud.im.core.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.connection.ConnectListener;
import com.iflytek.cloud.im.core.connection.PayloadManager;
import com.iflytek.cloud.im.core.connection.PushConnection;
import com.iflytek.cloud.im.core.connection.ReconnectionManager;
import com.iflytek.cloud.im.core.entity.PacketListener;
import com.iflytek.cloud.im.core.entity.protocol.HeartbeatPacket;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.exception.IMException;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.util.notification.NetworkUtils;
import com.iflytek.cloud.im.core.util.TimeFormatter;
import com.iflytek.sunflower.FlowerCollector;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectManager implements PacketListener {
    /** TAG **/
    private final String tag = "ConnectManager";

    private PushConnection connection;

    /**
     * 地址信息获取模块
     */
    private PayloadManager addressResolver;

    /**
     * 重连监听器
     */
    private ReconnectionManager connectionListener;

    private Thread connectThread;

    /** android context */
    private Context context;

    private PendingIntent heartbeatIntent;
    private int heartbeatInterval;
    /**
     * Copy-on-write, so the fan-out loops can iterate while another thread adds a handler;
     * addListener keeps entries unique.
     */
    private CopyOnWriteArrayList<PacketHandler> listeners;
    private BroadcastReceiver heartbeatReceiver;

    /**
     * Callbacks waiting for a reply, keyed by the sent packet itself. A reply completes one only
     * when the arrived packet equals the key under the packet classes' equals and hashCode.
     */
    private Map<HttpMessage, ConnectCallback> pendingResponses = new ConcurrentHashMap<HttpMessage, ConnectCallback>();

    private PacketListener innerListener = new PacketListener() {
        @Override
        public void processPacket(HttpMessage packet) {
            // The entry is removed before onSuccess runs, so a later equal packet finds nothing to
            // complete.
            ConnectCallback pendingResponse = pendingResponses.get(packet);
            if (pendingResponse != null) {
                pendingResponses.remove(packet);
                pendingResponse.onSuccess();
            }
        }
    };

    interface ConnectCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Shift applied to heartbeatInterval while offline; nextInterval holds it in 0..5.
     */
    int intervalIndex = 0;

    /**
     * 构造函数
     * 
     * @param context
     * @param configStoreServer 地址信息服务地址
     */
    public ConnectManager(Context context, String configStoreServer) {
        this.context = context;
        addressResolver = new PayloadManager(configStoreServer);
        listeners = new CopyOnWriteArrayList<PacketHandler>();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void scheduleAlarm(PendingIntent heartbeatIntent, AlarmManager alarmManager) {
        long triggerAtTime;
        Calendar calendar = Calendar.getInstance();
        // Adding the delay to the millisecond field relies on the lenient Calendar to carry into
        // seconds and above, which gives now plus nextInterval() in wall-clock time. setExact is
        // used from API 19 because plain set became inexact there.
        calendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND) + nextInterval());
        triggerAtTime = calendar.getTimeInMillis();
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, heartbeatIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, heartbeatIntent);
        }
    }

    /**
     * A fresh ReconnectionManager listens to the new connection, and the current handlers are
     * registered on it. Handlers added later through addListener are not passed to this
     * connection, though processPacket still reaches them.
     */
    private void setConnection(PushConnection connection) {
        this.connection = connection;
        connectionListener = new ReconnectionManager(this, this.connection);
        this.connection.addConnectionListener(connectionListener);

        for (PacketHandler e : listeners) {
            this.connection.addPacketListener(e);
        }
    }

    private boolean isHeartbeatTimedOut(long currentTime, long lastActiveTime, long lastRecvTime) {
        LogDebug.d(tag, "isHeartUnReach | currentTime:" + TimeFormatter.format(currentTime) + ", lastActiveTime: "
                + TimeFormatter.format(lastActiveTime) + ", lastRecvTime: " + TimeFormatter.format(lastRecvTime));
        // A timeout needs two things: something was sent after the last receive, and nothing
        // arrived for more than one interval plus two minutes. With a 60000 ms interval, that
        // means over 180000 ms since the last receive.
        return (lastActiveTime > lastRecvTime) && (currentTime - lastRecvTime > (heartbeatInterval + 2 * 60 * 1000));
    }

    private void registerHeartbeat() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent("IM_ALARM_ACTION");
        heartbeatIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Each alarm is one-shot, so the receiver sends a heartbeat and then schedules the next
        // alarm itself.
        heartbeatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sendHeartbeat();
                scheduleAlarm(ConnectManager.this.heartbeatIntent, alarmManager);
            }
        };
        // The receiver is registered before the first alarm is set, so the first broadcast has
        // someone to hear it.
        context.registerReceiver(heartbeatReceiver, new IntentFilter("IM_ALARM_ACTION"));
        scheduleAlarm(ConnectManager.this.heartbeatIntent, alarmManager);

    }

    private void unregisterHeartbeat() {
        // 心跳未注册或已注销时无需处理
        if (heartbeatReceiver == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(heartbeatIntent);
        context.unregisterReceiver(heartbeatReceiver);
        // Nulling the receiver marks the heartbeat as off, which the early return relies on when
        // disconnect runs twice.
        heartbeatReceiver = null;
    }

    /**
     * With network, the delay is the plain interval and the backoff resets. Without network, the
     * delay doubles per call up to a shift of 5. For a 60000 ms interval, offline calls give
     * 60000, 120000, 240000, 480000, 960000, and then 1920000 ms from then on.
     */
    private int nextInterval() {
        int interval;
        if (NetworkUtils.isNetworkAvailable(context)) {
            intervalIndex = 0;
            interval = heartbeatInterval;
            LogDebug.d(tag, "getInterval | interval = " + interval + ", intervalIndex = " + intervalIndex);
        } else {
            interval = heartbeatInterval << intervalIndex++;
            intervalIndex = intervalIndex < 5 ? intervalIndex : 5;
            LogDebug.d(tag, "getInterval | interval = " + interval + ", intervalIndex = " + intervalIndex);
        }
        return interval;
    }

    /**
     * Relies on connectionListener, which exists only after setConnection has run once.
     */
    private void reconnect() {
        disconnect();
        connectionListener.startReconnect();
    }

    /**
     * 连接
     * 
     * @param connectCallback
     */
    public synchronized int connect(ConnectListener connectCallback) {
        if (connectThread != null && connectThread.isAlive()) {
            LogDebug.d(tag, "connect | connectThread is running");
        } else {
            connectThread = new Thread(new ConnectTask(connectCallback));
            connectThread.setName("ConnectManager_ConnectThread");
            connectThread.start();
        }
        return 0;
    }

    public void disconnect() {
        if (connection != null) {
            connection.destroy();
            connection = null;
        }
        unregisterHeartbeat();
    }

    public void setHeartbeatInterval(int interval) {
        this.heartbeatInterval = interval;
    }

    public void sendPacket(HttpMessage packet) {
        sendPacketWithCallback(packet, null);
    }

    /**
     * The callback is stored before sending so a fast reply can find it. Without a live
     * connection, the callback is removed and its onFailure runs synchronously on the caller's
     * thread; a packet sent without a callback is dropped silently.
     */
    public void sendPacketWithCallback(HttpMessage packet, ConnectCallback callback) {
        if (null != callback) {
            pendingResponses.put(packet, callback);
        }

        if (connection != null && connection.isConnected()) {
            connection.sendPacket(packet);
        } else if (callback != null) { // 未连接时通知发送失败
            pendingResponses.remove(packet);
            callback.onFailure();
        }
    }

    public void addListener(PacketHandler e) {
        if (!listeners.contains(e)) {
            listeners.add(e);
        }
    }

    /**
     * 连接存活变量
     */
    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    private class ConnectTask implements Runnable {
        private ConnectListener connectCallback;
        HashMap<String, String> statusParams = new HashMap<String, String>();

        public ConnectTask(ConnectListener connectCallback) {
            this.connectCallback = connectCallback;
        }

        /**
         * 连接成功执行的方法
         */
        private void notifySuccess() {
            // Every handler hears of the connect first, which is where AckManager resets its
            // counter, and then the caller's listener does.
            for (PacketHandler e : listeners) {
                e.onConnectStatusChanged();
            }
            if (connectCallback != null) {
                connectCallback.onConnected();
            }
        }

        /**
         * 连接失败执行的方法
         * 
         * @param failedType
         */
        private void notifyFailure(int failedType) {
            if (connectCallback != null) {
                connectCallback.onConnectFailed(failedType);
            }
        }

        @Override
        public void run() {
            LogDebug.i(tag, "ConnectTask.run()...");
            addressResolver.fetchAddress();
            String host = addressResolver.getHost();
            int port = addressResolver.getPort();

            // With no host, the callback hears of a failure and no event is recorded.
            if (TextUtils.isEmpty(host)) {
                LogDebug.w(tag, "server ip is empty after requestAddress");
                notifyFailure(IMClientError.ERROR_SOCKET_FAILED);
            } else {
                // An existing but closed connection is reused; only the first attempt builds and
                // wires a PushConnection.
                if (!ConnectManager.this.isConnected()) {
                    try {
                        if (ConnectManager.this.connection == null) {
                            PushConnection connection = new PushConnection();
                            // This manager is the read listener that fans packets out to handlers;
                            // innerListener is the packet listener that completes pending
                            // callbacks.
                            connection.addReadListener(ConnectManager.this);
                            connection.addPacketListener(innerListener);
                            setConnection(connection);
                            // 注册心跳包管理入口
                            registerHeartbeat();
                            LogDebug.i(tag, "ConnectTask.run | IM connected successfully");
                        }
                        // This is the field set by setConnection, since the local variable has
                        // gone out of scope.
                        connection.connect(host, port);
                        if (ConnectManager.this.connection.isConnected()) {
                            notifySuccess();
                            statusParams.put("conn_error", "0");
                        }
                    } catch (IMException e) {
                        LogDebug.e(tag, "ConnectTask.run | IM connection failed", e);
                        int errCode = IMClientError.ERROR_SOCKET_FAILED;
                        notifyFailure(errCode);
                        statusParams.put("conn_error", String.valueOf(errCode));
                    }
                } else {
                    LogDebug.i(tag, "ConnectTask.run | push connected already");
                    notifySuccess();
                    statusParams.put("conn_error", "0");
                }
                // Recorded for every attempt that had a host; conn_error is 0 on success or holds
                // the error code.
                FlowerCollector.onEvent(context, "connection", statusParams);
            }
        }
    }

    public void sendHeartbeat() {
        if (!isConnected()) {
            LogDebug.d(tag, "sendHeartbeatMessage | connection is closed must be in reconnect process");
            reconnect();
        } else {
            try {
                long currentTime = System.currentTimeMillis();
                long lastActiveTime = connection.getLastSendTime();
                long timeLeft = currentTime - lastActiveTime;
                long lastRecvTime = connection.getLastReceiveTime();
                // Skips the heartbeat when something was sent within the last quarter interval,
                // 15000 ms for 60000. A negative gap, from a clock set back, falls through to the
                // other checks.
                if (0 <= timeLeft && timeLeft <= heartbeatInterval / 4) {
                    LogDebug.i(tag, "sendHeartbeatMessage | it is too frequent");
                } else if (isHeartbeatTimedOut(currentTime, lastActiveTime, lastRecvTime)) {
                    reconnect();
                    LogDebug.d(tag,
                            "sendHeartbeatMessage | currentTime - lastRecvTime > 2 * heartbeatInterval, shutdown and reconnect");
                } else {
                    HeartbeatPacket packet = new HeartbeatPacket();
                    this.sendPacket(packet);
                }
            } catch (Exception e) {
                LogDebug.d(tag, "sendHeartbeatMessage | error");
            }
        }
    }

    @Override
    public void processPacket(final HttpMessage message) {
        if (message != null) {
            // Handlers run in registration order on the thread delivering the packet.
            for (PacketHandler e : listeners) {
                e.onArrived(message);
            }
        }
    }
}
