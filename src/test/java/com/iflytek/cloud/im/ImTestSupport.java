package com.iflytek.cloud.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.im.core.service.ClientCommonMembers;

import imserver.ImServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The stub IM server, started once for all tests (IMClient is a process-wide singleton bound to
 * one server address), a raw second user on it, and waiting while the main looper runs.
 */
public final class ImTestSupport {
    public static ImServer server;

    private ImTestSupport() {
    }

    public static synchronized ImServer server() throws IOException {
        if (server == null) {
            server = new ImServer(0);
            ClientCommonMembers.serverAddress = server.getAddress();
        }
        return server;
    }

    /** Runs the main looper until done holds; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** POSTs an API call as uid and returns the answer. */
    public static JSONObject api(String uid, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().getAddress() + "/im/v1/api").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.put("uid", uid).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A second user speaking the push protocol directly. */
    public static class Peer implements AutoCloseable {
        public final String uid;
        public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        private final Socket socket;

        public Peer(String uid) throws Exception {
            this.uid = uid;
            socket = new Socket("127.0.0.1", server().getPushPort());
            Thread reader = new Thread(this::read);
            reader.setDaemon(true);
            reader.start();
            frame("/im/v1/login", new JSONObject().put("uid", uid).put("token", "t").toString());
        }

        public void send(int serviceType, int cmd, JSONObject content) throws Exception {
            frame("/im/v1/msg", new JSONObject().put("version", "1.0").put("serviceType", serviceType)
                    .put("cmd", cmd).put("appid", "").put("content", content).put("deviceType", 1).toString());
        }

        public synchronized void frame(String path, String body) throws IOException {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("POST " + path + " HTTP/1.1\r\nContent-Length: " + data.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.flush();
        }

        /** The next server frame with serviceType and cmd, skipping others. */
        public JSONObject next(int serviceType, int cmd) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            JSONObject m;
            while ((m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (m.optInt("serviceType") == serviceType && m.optInt("cmd") == cmd) {
                    return m.optJSONObject("content");
                }
            }
            throw new AssertionError("no frame " + serviceType + "," + cmd + " for " + uid);
        }

        private void read() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    int b;
                    while (!head.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n")) {
                        if ((b = in.read()) < 0) {
                            return;
                        }
                        head.write(b);
                    }
                    String h = head.toString(StandardCharsets.UTF_8);
                    int at = h.toLowerCase().indexOf("content-length:");
                    int length = Integer.parseInt(h.substring(at + 15, h.indexOf("\r\n", at)).trim());
                    String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                    if (!body.isEmpty()) {
                        received.add(new JSONObject(body));
                    }
                }
            } catch (Exception e) {
                // closed
            }
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
