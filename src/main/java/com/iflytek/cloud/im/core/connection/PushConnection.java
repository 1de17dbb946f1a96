/*
 * Owns one TCP socket to the IM server and pairs it with a PacketWriter and a PacketReader, each
 * running its own thread. connect opens the socket with a five-second timeout, wires both streams
 * into the writer and reader and starts them; only then does it mark the connection as connected
 * and tell listeners. The reader and writer report I/O failures back to this object as their
 * ConnectionListener, which shuts everything down and passes the error on. shutdown stops the
 * threads before closing streams and socket; destroy also announces the close and drops the packet
 * listeners.
 */
package com.iflytek.cloud.im.core.connection;

import com.iflytek.cloud.im.core.entity.PacketListener;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.exception.IMError;
import com.iflytek.cloud.im.core.exception.IMException;
import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IM长链接，负责具体的消息收发
 *
 */
public final class PushConnection extends BaseConnection {
    /**
     * Copy-on-write so listeners can be added while a notification loop is running;
     * addConnectionListener skips duplicates.
     */
    protected final Collection<ConnectionListener> listeners;

    /**
     * Volatile because it is written on whichever thread connects or reports an error and is read
     * by callers on other threads.
     */
    private volatile boolean connected;		//连接状态
    private PacketWriter writer;

    private final String logTag = "IMConnection";
    private ServerAddress serverAddress;

    protected PacketReader reader;
    protected Socket socket;
    protected InputStream inputStream;
    protected OutputStream outputStream;


    public PushConnection() {
        listeners = new CopyOnWriteArrayList<ConnectionListener>();
        // Both get this object as their error callback, so a reader or writer failure ends up in
        // connectionClosedOnError.
        writer = new PacketWriter(this);
        reader = new PacketReader(this);
    }

    private void createSocket(String hostname, int port) throws IMException {
        try {
            LogDebug.i(logTag, "createSocket | connect: " + hostname + ":" + port);
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(hostname, port);
            // The connect timeout is 5000 ms. An unresolved host is mapped to
            // remote_server_timeout and any other I/O error to remote_server_error.
            socket.connect(socketAddress, 5000);
            initConnect();
        } catch (UnknownHostException uhe) {
            String errorMessage = "Could not connect to " + hostname + ":" + port + ".";
            LogDebug.e(logTag, "createSocket | throw UnknownHostException: " + errorMessage);
            throw new IMException(errorMessage, new IMError(IMError.Condition.remote_server_timeout, errorMessage), uhe);
        } catch (IOException ioe) {
            String errorMessage = "PushError connecting to " + hostname + ":" + port + ".";
            LogDebug.d(logTag, "createSocket | throw IOException: " + errorMessage);
            throw new IMException(errorMessage, new IMError(IMError.Condition.remote_server_error, errorMessage), ioe);
        } catch (IMException exception) {
            throw exception;
        }
    }

    private void initConnect() throws IMException {
        try {
            // Order matters: streams must exist before the writer and reader are initialised, and
            // init must precede start because it builds the threads. connected is set only after
            // both threads are running, so listeners never see a half-started connection.
            initStreams();
            writer.init(outputStream);
            reader.init(inputStream);
            writer.start();
            reader.start();
            connected = true;
            notifyConnected();
            LogDebug.d(logTag, "initConnect | connected success!");
        } catch (IMException e) {
            LogDebug.d(logTag, "initConnect | connected failed!!!!!!!");
            // On failure everything opened so far is closed; each close helper does nothing for a
            // part that is still null.
            closeWriter();
            closeReader();
            closeInputStream();
            closeOutputStream();
            closeSocket();

            connected = false;
            throw e;
        }
    }

    private void initStreams() throws IMException {
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            throw new IMException("IMError get input or output from server",
                    new IMError(IMError.Condition.remote_server_error, "IMError get input or output from server"), e);
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ex) {
            }
            socket = null;
        }
    }

    private void closeReader() {
        if (reader != null) {
            try {
                reader.shutdown();
            } catch (Throwable ex) {
            }
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.shutdown();
            } catch (Throwable ex) {
            }
        }
    }

    private void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Throwable ex) {
                outputStream = null;
            }
        }
    }

    private void closeInputStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Throwable ex) {
                inputStream = null;
            }
        }
    }


    public void addConnectionListener(ConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addPacketListener(PacketListener packetListener) {
        // Listeners added here hear of packets after the writer has sent them; addReadListener is
        // the counterpart for received packets.
        writer.addPacketListener(packetListener);
    }

    public void sendPacket(HttpMessage packet) {
        // Not being connected is only logged and the packet is still queued, while a null packet
        // is rejected.
        if (!isConnected()) {
            try {
                throw new IllegalStateException("Not connected to server.");
            } catch (IllegalStateException e) {
                LogDebug.e(logTag, "e = " + e.toString());
            }
        }
        if (packet == null) {
            throw new NullPointerException("Packet is null");
        }
        writer.enqueuePacket(packet);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogDebug.e(logTag, "", e);
        // Shuts down first, so every listener already sees isConnected as false when it is called.
        shutdown();

        for (ConnectionListener listener : listeners) {
            try {
                listener.connectionClosedOnError(e);
            } catch (Exception e2) {
                // Catch and print any exception so we can recover
                // from a faulty listener and finish the shutdown process
                LogDebug.e(logTag, "", e2);
            }
        }
    }

    /**
     * 连接到指定的服务器地址
     */
    public void connect(String ip, int port) throws IMException {
        // The address is stored before the attempt, so it is set even when connecting throws.
        serverAddress = new ServerAddress(ip, port);
        createSocket(ip, port);
    }

    public void addReadListener(PacketListener listener) {
        reader.addPacketListener(listener);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        super.reconnectionFailed(e);
        for (ConnectionListener listener : listeners) {
            try {
                listener.reconnectionFailed(e);
            } catch (Exception e1) {
                LogDebug.e(logTag, "", e1);
            }
        }
    }

    @Override
    public void reconnectionSuccessful() {
        super.reconnectionSuccessful();
        for (ConnectionListener listener : listeners) {
            try {
                listener.reconnectionSuccessful();
            } catch (Exception e) {
                LogDebug.e(logTag, "", e);
            }
        }
    }

    public void shutdown() {
        LogDebug.d(logTag, "shutdown");
        // Cleared first so sendPacket and getLastSendTime see the connection as down during
        // teardown. Reader and writer are flagged stopped before the streams close, so the read
        // and write errors that the close causes are not reported again.
        connected = false;

        reader.shutdown();
        writer.shutdown();
        closeInputStream();
        closeOutputStream();
        closeSocket();
    }

    public void destroy() {
        shutdown();
        // Listeners are told of a plain close after shutdown; the packet listeners are then
        // cleared, so a later connect starts without them.
        notifyConnectionClosed();
        reader.clearListeners();
        writer.clearListeners();
    }


    public boolean isConnected() {
        return connected;
    }

    /**
     * 获取最近一次发送消息的时间
     */
    public long getLastSendTime() {
        // Throws when not connected, whereas getLastReceiveTime returns the last value even after
        // shutdown.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to server.");
        }
        return writer.getLastWriteTime();
    }

    /**
     * 获取最后一次读取消息的时间
     */
    public long getLastReceiveTime() {
        return reader.lastReadTime;
    }

    public void notifyConnected() {
        for (ConnectionListener listener : listeners) {
            try {
                listener.connectionSuccessful();
            } catch (Exception e) {
                LogDebug.e(logTag, "", e);
            }
        }
    }

    public void notifyConnectionClosed() {
        for (ConnectionListener listener : listeners) {
            try {
                listener.connectionClosed();
            } catch (Exception e) {
                LogDebug.e(logTag, "", e);
            }
        }
    }

}
