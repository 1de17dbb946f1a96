/*
 * Reconnects the IM connection after it drops, retrying on a daemon thread with growing delays and
 * also trying once whenever the network comes back. A close on error starts the retry thread
 * unless the error is a stream conflict or the connection is already up, and startReconnect never
 * runs two threads at once. Each pass waits its delay in one-second ticks and then asks
 * ConnectManager to connect. Success sends a device login and reports to the callback; failure
 * reports reconnectionFailed. connectionSuccessful resets the counters.
 */
package com.iflytek.cloud.im.core.connection;

import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.exception.IMException;
import com.iflytek.cloud.im.core.exception.StreamError;
import com.iflytek.cloud.im.core.service.ConnectManager;
import com.iflytek.cloud.im.core.service.NetWorkStateMonitor;
import com.iflytek.cloud.im.core.util.LogDebug;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 长链接断开后自动连接管理
 *
 */
public class ReconnectionManager extends BaseConnection {
    private final String logTag = "ReconnectionManager";

    /**
     * Three attempts per run: 1 s before the first, 10 s before the second and 60 s before the
     * third, as chosen by nextDelay.
     */
    private final int maxAttempts = 3;			//尝试重连的次数
    private final int shortDelay = 1000;
    private final int mediumDelay = 10000;
    private final int longDelay = 60000;

    private Runnable attemptTask;				//重连任务
    private Thread reconnectThread;
    private final ConnectManager connection;
    private int attemptCount;
    private ConnectionListener callback;

    /**
     * Registered through a static setter in the constructor; a network-up event connects at once,
     * outside the attempt count and the delays.
     */
    private NetWorkStateMonitor.NetworkChangeListener networkListener = new NetWorkStateMonitor.NetworkChangeListener() {

        @Override
        public void onNetworkConnected() {
            //网络状态变化，发起一次重连
            doReconnect();
        }
    };

    /**
     * 每次重连间隔（ms）时间点通知
     */
    private int tickInterval = 1000;
    /**
     * Counts connects across runs; unlike attemptCount it is reset only by connectionSuccessful,
     * not by startReconnect.
     */
    private AtomicInteger reconnectCount = new AtomicInteger(0);

    /**
     * 重连管理器
     */
    public ReconnectionManager(ConnectManager connection, ConnectionListener callback) {
        attemptTask = new Runnable() {
            @Override
            public void run() {
                int remainingMillis;
                LogDebug.d(logTag, "attemptRunnable.run | attemptCount = " + attemptCount);
                // Stops early once the connection reports connected, which is checked before each
                // delay, on each tick and before each connect.
                while (isReconnectionAllowed() && attemptCount < maxAttempts) {
                    remainingMillis = nextDelay();
                    LogDebug.d(logTag, "attemptRunnable.run | attemptCount = " + attemptCount + ", remainingSeconds = " + remainingMillis + "ms");

                    while (isReconnectionAllowed() && remainingMillis > 0) {
                        try {
                            Thread.sleep(tickInterval);
                            remainingMillis = remainingMillis - tickInterval;
                            // With a 10000 ms delay the ticks report 9, 8, down to 0 seconds. An
                            // interrupt skips the subtraction, so that tick is repeated after the
                            // failure is reported.
                            notifyReconnectIn(remainingMillis / 1000);
                        } catch (InterruptedException e) {
                            LogDebug.e(logTag, "", e);
                            notifyReconnectionFailed(e);
                        }
                    }
                    if (isReconnectionAllowed()) {
                        LogDebug.d(logTag, "attemptRunnable.run | connecting!!!!!");
                        // Counted before connecting, so the third connect raises attemptCount to 3
                        // and ends the loop whatever its outcome.
                        attemptCount++;
                        int hasReconnCount = reconnectCount.getAndIncrement();
                        doReconnect();
                        LogDebug.d(logTag, "attemptRunnable.run | connecting!!!!! hasReconnCount = " + hasReconnCount);
                    }
                }
            }
        };
        this.connection = connection;
        this.callback = callback;
        NetWorkStateMonitor.setListener(networkListener);
    }

    /**
     * 当且仅当没有连接上Server的情况下，才允许重连
     */
    private boolean isReconnectionAllowed() {
        return !connection.isConnected();
    }

    /**
     * 选择下一次的重连时间
     * 1.0如果是刚刚掉线，1s后重连
     * 2.1如果是第一次重连失败，10s后重连
     * 3.2如果是第二次重连失败，60s后重连
     *
     * @return 下一次重连的间隔
     */
    private int nextDelay() {
        if (attemptCount == 0) {
            return shortDelay;
        } else {
            if (attemptCount == 1)
                return mediumDelay;
        }
        return longDelay;
    }

    /**
     * 实际重连操作
     */
    private void doReconnect() {
        LogDebug.d(logTag, "start to reconnect");
        connection.connect(new ConnectListener() {

            @Override
            public void onConnected() {
                // The server pushes to this connection only once it is bound to the user again.
                connection.sendPacket(RequestBuilder.buildDeviceLoginRequest());
                callback.reconnectionSuccessful();
            }

            @Override
            public void onConnectFailed(int errorCode) {
                notifyReconnectionFailed(null);
            }
        });
    }

    /**
     * 每隔X(ms)秒通知一次
     */
    protected void notifyReconnectIn(int seconds) {
        LogDebug.d(logTag, "notifyAttemptToReconnectIn | attemp reconnected in " + seconds + "s");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogDebug.d(logTag, "connectionClosedOnError");
        if (e instanceof IMException) {
            StreamError error = ((IMException) e).getStreamError();
            if (error != null) {
                // A conflict stream error means no reconnect is started at all.
                if ("conflict".equals(error.getCode())) {
                    return;
                }
            }
        }

        LogDebug.d(logTag, "isReconnectionAllowed ==>> " + isReconnectionAllowed());
        if (isReconnectionAllowed()) {
            startReconnect();
        }

    }

    @Override
    public void connectionSuccessful() {
        LogDebug.d(logTag, "connectionSuccessful");
        attemptCount = 0;
        reconnectCount.getAndSet(0);
    }

    protected void notifyReconnectionFailed(Exception e) {
        LogDebug.d(logTag, "notifyReconnectionFailed");
        if (isReconnectionAllowed()) {
            // Suppressed once the connection is up again, so a late failure report does not follow
            // a success.
            callback.reconnectionFailed(e);
        }
    }


    /**
     * 重新连接操作，取决于策略
     */
    public void startReconnect() {
        if (isReconnectionAllowed()) {
            // Only launch a new thread if one is not already running
            if (reconnectThread != null && reconnectThread.isAlive()) {
                LogDebug.d(logTag, "reconnect | reconnectionThread is running");
            } else {
                // Each new thread starts again from the 1 s delay; a thread that is still running
                // keeps its own count.
                attemptCount = 0;
                reconnectThread = new Thread(attemptTask);
                reconnectThread.setName("PushConnection_Reconnection_Thread");
                reconnectThread.setDaemon(true);
                reconnectThread.start();
            }
        } else {
            LogDebug.d(logTag, "reconnect | isReconnectionAllowed() == false");
        }
    }
}
