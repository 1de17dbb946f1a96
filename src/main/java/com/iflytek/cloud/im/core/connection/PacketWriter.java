/*
 * Sends outgoing HttpMessage requests over a connection's output stream from a daemon writer
 * thread. enqueuePacket puts each packet on a fair queue bounded at 50 and wakes the writer. The
 * writer takes packets one at a time, writes each built request as UTF-8, flushes, records the
 * write time, then hands the packet to a single-thread executor that notifies sent-packet
 * listeners. init must come before start, and an IOException while not stopped shuts the writer
 * down and reports to the ConnectionListener.
 */
package com.iflytek.cloud.im.core.connection;

import com.iflytek.cloud.im.core.entity.PacketListener;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

class PacketWriter {

    private final String logTag = "PacketWriter";
    private OutputStream outputStream;
    private ConnectionListener callback;
    private final List<PacketListener> listeners;
    private boolean stopped;
    /**
     * Capacity is 50 with fair ordering, so when the queue is full, producers blocked in
     * enqueuePacket are served in the order they arrived.
     */
    private final BlockingQueue<HttpMessage> sendQueue;
    private Thread writerThread;
    /**
     * Milliseconds of the last completed flush, or of init if nothing has been sent yet; read
     * through getLastWriteTime.
     */
    private long lastWriteTime = 0;
    private ExecutorService notifyExecutor;


    public PacketWriter(ConnectionListener callback) {
        listeners = new CopyOnWriteArrayList<PacketListener>();
        sendQueue = new ArrayBlockingQueue<HttpMessage>(50, true);
        this.callback = callback;
    }


    private void handleError(Exception ex) {
        shutdown();
        if (callback != null) {
            callback.connectionClosedOnError(ex);
        }
    }

    private void notifyPacketSent(HttpMessage packet) {
        notifyExecutor.submit(new PacketNotifier(packet, listeners));
    }

    private void writePackets() {
        try {
            while (!stopped) {
                HttpMessage packet = takePacket();
                if (packet != null) {
                    // Holding the stream's monitor keeps the build, write and flush of one request
                    // together against any other code that synchronizes on the same stream object.
                    synchronized (outputStream) {
                        String packetPayload = packet.buildRequest();
                        LogDebug.d(logTag, "writePackets | packet = " + packetPayload);
                        // The whole request string from buildRequest is sent as UTF-8 bytes; no
                        // framing is added here.
                        outputStream.write(packetPayload.getBytes("UTF-8"));
                        outputStream.flush();
                        lastWriteTime = System.currentTimeMillis();
                    }
                    // Listeners hear of a packet only after its flush succeeded, and their calls
                    // run on the notify thread, not on the writer thread.
                    notifyPacketSent(packet);
                }
            }
        } catch (IOException e) {
            LogDebug.e(logTag, "writePackets | write exception");
            if (!stopped) {
                handleError(e);
            }
        }
    }

    /**
     * Polls the queue, then waits on its monitor until enqueuePacket or shutdown calls notifyAll,
     * unless a packet or the stop came in meanwhile. Returns null only once stopped. An interrupt
     * just causes another poll.
     */
    private HttpMessage takePacket() {
        HttpMessage packet = null;
        do {
            if (stopped) {
                break;
            }
            packet = sendQueue.poll();
            if (packet != null) {
                break;
            }
            try {
                synchronized (sendQueue) {
                    if (sendQueue.isEmpty() && !stopped) {
                        sendQueue.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
        } while (true);

        return packet;
    }

    public void start() {
        writerThread.start();
    }

    public void addPacketListener(PacketListener packetListener) {
        listeners.add(packetListener);
    }

    public void enqueuePacket(HttpMessage packet) {
        if (!stopped) {
            try {
                // put blocks while 50 packets are waiting; if interrupted, the packet is dropped
                // and the thread's interrupt flag is restored for the caller.
                sendQueue.put(packet);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
            // This notifyAll pairs with the wait in takePacket. The emptiness check there is made
            // under the same monitor, so this wake cannot land between that check and the wait.
            synchronized (sendQueue) {
                sendQueue.notifyAll();
            }
        }
    }

    public void init(OutputStream outputStream) {
        this.outputStream = outputStream;
        lastWriteTime = System.currentTimeMillis();
        // Cleared here so a writer that was shut down runs again after a new init; init must
        // precede start because it builds the thread.
        stopped = false;
        writerThread = new Thread() {
            @Override
            public void run() {
                writePackets();
            }
        };
        writerThread.setName("PushConnection_Writer_Thread");
        writerThread.setDaemon(true);
        notifyExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "PacketWriter_Notify_Thread");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * notifyAll wakes a writer waiting in takePacket so it sees stopped and exits. Packets still
     * queued are not sent.
     */
    public void shutdown() {
        stopped = true;
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
        if (notifyExecutor != null) {
            notifyExecutor.shutdown();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    public long getLastWriteTime() {
        return lastWriteTime;
    }
}
