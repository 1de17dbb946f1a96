package com.iflytek.cloud.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteMsg;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.listener.BuildMsgResultCallback;
import com.iflytek.cloud.im.listener.MsgListener;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.listener.SyncListener;

import imserver.ImServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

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
        if (!await(done, 10000)) {
            throw new AssertionError("timed out");
        }
    }

    /** Runs the main looper until done holds or millis have passed; tells which. */
    public static boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Everything alice's MsgListener has been given (login registers it). */
    public static final List<MessageContent> received = new CopyOnWriteArrayList<>();

    /** The app's client, created on first use against the stub server. */
    public static IMClient client() throws IOException {
        server();
        IMClient.createInstance(RuntimeEnvironment.getApplication());
        return IMClient.getInstance();
    }

    /** Logs "alice" in and returns once the server pushes to her (the device login follows the callback). */
    public static IMClient login() throws Exception {
        IMClient im = client();
        try {
            // Made fresh: Robolectric forgets between tests the heartbeat receiver a connection
            // registers, and closing that connection later would fail to unregister it.
            im.disconnect();
        } catch (IllegalArgumentException e) {
            // it was made in an earlier test; it is closed all the same
        }
        im.regMsgListener((MsgListener) received::add);
        assertEquals("alice", ok(r -> im.login(new User("alice", "Alice", "", ""), true, "token", r)));
        bound();
        return im;
    }

    /** Returns once the server pushes to alice. */
    public static void bound() throws Exception {
        String probe = "probe-" + UUID.randomUUID();
        int tries = 0;
        do {
            assertNotEquals("alice never bound", 40, tries++);
            api(probe, new JSONObject().put("cmd", "systemNotify").put("sendee", "alice"));
        } while (!await(() -> received.stream().anyMatch(m -> probe.equals(m.getSender())), 250));
    }

    /** Waits for what alice's listener gets that matches. */
    @SuppressWarnings("unchecked")
    public static <M extends MessageContent> M received(Predicate<MessageContent> match) {
        await(() -> received.stream().anyMatch(match));
        return (M) received.stream().filter(match).findFirst().get();
    }

    public static <M extends MessageContent> M received(String cMsgID) {
        return received(m -> cMsgID.equals(m.getCMsgID()));
    }

    /** The cMsgIDs of messages, in order. */
    public static List<String> ids(List<? extends MessageContent> messages) {
        return messages.stream().map(MessageContent::getCMsgID).collect(Collectors.toList());
    }

    /** owner creates group gname on the server and invites alice; returns the invitation alice gets. */
    public static GroupOperInviteMsg invited(String owner, String gname) throws Exception {
        String gid = api(owner, new JSONObject().put("cmd", "createGroup").put("gname", gname)).getString("gid");
        api(owner, new JSONObject().put("cmd", "addMembers").put("gid", gid).put("members", "alice"));
        return received(m -> m instanceof GroupOperInviteMsg && gid.equals(((GroupMsgContent) m).getGid()));
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> map(Object... keysAndValues) {
        Map<String, V> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs an SDK call with r as its callback, waits for the outcome and returns the result. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> T ok(Consumer<Result> call) {
        Result r = new Result();
        call.accept(r);
        return (T) r.await();
    }

    /** As ok, for a call that must fail: returns its error code. */
    @SuppressWarnings("rawtypes")
    public static int err(Consumer<Result> call) {
        Result r = new Result();
        call.accept(r);
        return r.awaitError();
    }

    /** Records the outcome of any of the SDK's callbacks. */
    @SuppressWarnings("unchecked")
    public static class Result<T> implements ResultCallback<T>, SendMessageCallback<String>,
            BuildMsgResultCallback<T>, SyncListener {
        public volatile T value;
        public volatile long serverId;
        public volatile int error;
        public volatile boolean done;

        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        public void onSuccess(String msgId, long serverId) {
            this.serverId = serverId;
            onSuccess((T) msgId);
        }

        public void onSuccess(int count) {
            onSuccess((T) Integer.valueOf(count));
        }

        public void onError(int errorCode) {
            error = errorCode;
            done = true;
        }

        public void onFaile(String msgId, int errorCode) {
            onError(errorCode);
        }

        public void onError(Object obj, int errorCode) {
            onError(errorCode);
        }

        public T await() {
            ImTestSupport.await(() -> done);
            assertEquals("error code", 0, error);
            return value;
        }

        public int awaitError() {
            ImTestSupport.await(() -> done);
            assertNotEquals("no error", 0, error);
            return error;
        }
    }

    /** Writes a push frame with this body to uid's connections, as the server would. */
    public static void push(String uid, String body) throws Exception {
        onConnections(uid, "write", "POST", "/im/v1/push", body);
    }

    /** Closes uid's push connections from the server's side. */
    public static void drop(String uid) throws Exception {
        onConnections(uid, "close");
    }

    /** Calls the server's connection method with these String arguments on each of uid's connections. */
    @SuppressWarnings("unchecked")
    private static void onConnections(String uid, String method, Object... args) throws Exception {
        java.lang.reflect.Field online = ImServer.class.getDeclaredField("online");
        online.setAccessible(true);
        synchronized (server) {
            for (Object c : ((Map<String, List<?>>) online.get(server)).getOrDefault(uid, List.of())) {
                java.lang.reflect.Method m = c.getClass().getDeclaredMethod(method,
                        Collections.nCopies(args.length, String.class).toArray(new Class<?>[0]));
                m.setAccessible(true);
                m.invoke(c, args);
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
            // A receipt to itself is answered (1,3 then 1,4) once the server has bound the login.
            send(1, 3, new JSONObject().put("to", uid).put("cMsgID", "bind").put("seqID", 0));
            next(1, 4);
        }

        /** Sends a chat message (content gets from, recvType 0 and a cMsgID unless given); returns its cMsgID. */
        public String chat(JSONObject content) throws Exception {
            content.put("from", uid).put("recvType", content.optInt("recvType"))
                    .put("cMsgID", content.optString("cMsgID", UUID.randomUUID().toString()));
            send(1, 1, content);
            return content.getString("cMsgID");
        }

        public String say(String to, String text) throws Exception {
            return chat(new JSONObject().put("to", to).put("msgType", 0).put("msg", new JSONObject().put("text", text)));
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
