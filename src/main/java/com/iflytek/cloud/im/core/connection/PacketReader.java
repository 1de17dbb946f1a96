/*
 * Receives messages from a connection's input stream on a daemon reader thread and dispatches them
 * to packet listeners. init must run before start, since init builds the thread and the
 * single-thread notify executor, and each init builds fresh ones. The read loop blocks on
 * MessageReader.read and treats heartbeats only as a sign of life. Other messages go through
 * PacketParser to the executor, so listeners run off the read thread and in arrival order. A read
 * failure while not stopped shuts the reader down and reports the error to the ConnectionListener.
 */
package com.iflytek.cloud.im.core.connection;

import com.iflytek.cloud.im.core.entity.PacketListener;
import com.iflytek.cloud.im.core.entity.PacketParser;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.net.Message;
import com.iflytek.cloud.im.core.util.net.MessageReader;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 消息接收器
 * 负责接收服务器消息，并进行消息解析
 */
class PacketReader {
    private final String logTag = "PacketReader";
    /**
     * Copy-on-write so listeners can be added or cleared while the notify thread is iterating
     * them.
     */
    protected final List<PacketListener> listeners;
    private ConnectionListener callback;
    /**
     * Milliseconds of the last heartbeat or dispatched packet; PushConnection returns it as the
     * last receive time.
     */
    protected long lastReadTime = 0;
    private Thread readerThread;
    private ExecutorService notifyExecutor;
    private InputStream inputStream;
    private boolean stopped;

    public PacketReader(ConnectionListener callback) {
        listeners = new CopyOnWriteArrayList<PacketListener>();
        this.callback = callback;
    }

    public void start() {
        readerThread.start();
    }

    public void addPacketListener(PacketListener packetListener) {
        listeners.add(packetListener);
    }

    public void init(InputStream inputStream) {
        this.inputStream = inputStream;
        // Reset so the read time starts at this connection's setup rather than at a previous
        // connection's last packet.
        lastReadTime = System.currentTimeMillis();
        stopped = false;
        // A new Thread is built on every init because a started Thread cannot be restarted, and an
        // executor that has been shut down accepts no further tasks.
        readerThread = new Thread() {
            @Override
            public void run() {
                readPackets();
            }
        };
        readerThread.setName("PushConnection_Reader_Thread");
        readerThread.setDaemon(true);
        notifyExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "PacketReader_Notify_Thread");
                thread.setDaemon(true);
                return thread;
            }
        });
    }


    /**
     * 处理异常事件
     */
    protected void handleError(Exception exception) {
        shutdown();
        if (callback != null) {
            callback.connectionClosedOnError(exception);
        }
    }


    /**
     * 读取消息，只要不退出循环状态就阻塞读取消息
     */
    private void readPackets() {
        try {
            while (!stopped) {
                Message message = MessageReader.read(inputStream);
                if (null != message && message.isHeartbeat()) {
                    LogDebug.d(logTag, "parserPacket | it is heartbeat message");
                    processHeartbeat();
                    continue;
                }
                processPacket(PacketParser.parserPacket(message));
            }
        } catch (Exception e) {
            // PushConnection.shutdown stops the reader before it closes the streams, so the
            // exception from a read broken by that close is dropped instead of being reported as
            // an error.
            if (!stopped) {
                handleError(e);
            }
        }
    }


    /**
     * 心跳包到来，更新最近读取时间
     */
    private void processHeartbeat() {
        LogDebug.d(logTag, "processHeartbeatPacket");
        lastReadTime = System.currentTimeMillis();
    }

    /**
     * process each packet created by the message parser
     */
    private void processPacket(HttpMessage packet) {
        LogDebug.d(logTag, "processPacket | nofify packet");
        // The single-thread executor keeps listener calls in read order. After shutdown, submit
        // throws RejectedExecutionException, which readPackets catches and drops because stopped
        // is already set.
        notifyExecutor.submit(new PacketNotifier(packet, listeners));
        lastReadTime = System.currentTimeMillis();
    }


    public void shutdown() {
        // Only flags the loop; a read that is already blocked keeps waiting until the stream is
        // closed or data arrives.
        stopped = true;
        if (notifyExecutor != null) {
            notifyExecutor.shutdown();
        }
    }


    public void clearListeners() {
        listeners.clear();
    }
}
