/*
 * Stand-in for the IM server, which can't be had here: a small working replacement on loopback
 * only. HTTP side: the push address lookup, the /im/v1/api calls and file upload and download for
 * CloudStorage. Push side: HTTP-framed TCP carrying device login, messages, acks, receipts and
 * heartbeats, and the server frames the SDK dispatches. It keeps users' connections, groups,
 * invitations, files and each user's messages with server seqIDs for sync, all in memory.
 * Run on its own with: java -cp <classes>:<android-all jar> imserver.ImServer [httpPort]
 */
package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImServer {
    static final int ERR_BAD_REQUEST = 1000;
    static final int ERR_NO_GROUP = 1001;
    static final int ERR_NOT_MEMBER = 1002;
    static final int ERR_NOT_ALLOWED = 1003;

    private final HttpServer http;
    private final ServerSocket push;
    private long seq;
    private long ids;
    private final Map<String, List<Connection>> online = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** "gid/invitee" -> inviter */
    private final Map<String, String> invitations = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JSONObject>> inboxes = new HashMap<>();

    private static class Group {
        String gid, gname, owner, announcement = "", describe = "";
        int type, maxUsers = 500;
        Set<String> members = new LinkedHashSet<>();
        Set<String> managers = new LinkedHashSet<>();

        JSONObject flat() throws JSONException {
            return new JSONObject().put("gid", gid).put("gname", gname).put("owner", owner).put("type", type)
                    .put("maxusers", maxUsers).put("size", members.size());
        }

        JSONObject info() throws JSONException {
            return flat().put("announcement", announcement).put("describe", describe)
                    .put("members", new JSONArray(members)).put("managers", new JSONArray(managers));
        }
    }

    private static class ApiError extends Exception {
        final int ret;

        ApiError(int ret, String message) {
            super(message);
            this.ret = ret;
        }
    }

    /**
     * Binds the HTTP side to 127.0.0.1:httpPort (0 picks a free port) and the push side to a free
     * loopback port, and starts serving.
     */
    public ImServer(int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        push = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/im/v1/pushnode.do", ex -> reply(ex, 200,
                ("{\"addr\":\"127.0.0.1:" + getPushPort() + "\"}").getBytes(StandardCharsets.UTF_8)));
        http.createContext("/im/v1/api", this::api);
        http.createContext("/im/v1/file", this::file);
        http.start();
        Thread acceptor = new Thread(this::accept, "ImServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getPushPort() {
        return push.getLocalPort();
    }

    /** The value for ClientCommonMembers.serverAddress. */
    public String getAddress() {
        return "http://127.0.0.1:" + getHttpPort();
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (this) {
            for (List<Connection> list : online.values()) {
                for (Connection c : list) {
                    c.close();
                }
            }
            online.clear();
        }
    }

    public static void main(String[] args) throws IOException {
        ImServer server = new ImServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ImServer http " + server.getAddress() + " push 127.0.0.1:" + server.getPushPort());
    }

    // ---------------------------------------------------------------- HTTP side

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(key)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private void file(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            byte[] data = ex.getRequestBody().readAllBytes();
            String fid;
            synchronized (this) {
                fid = "f" + (++ids);
                files.put(fid, data);
            }
            reply(ex, 200, ("{\"ret\":0,\"fid\":\"" + fid + "\"}").getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] data;
            synchronized (this) {
                data = files.get(query(ex, "fid"));
            }
            reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
        }
    }

    private void api(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = call(request.optString("cmd"), request.optString("uid"), request);
            }
            answer.put("ret", 0);
        } catch (ApiError e) {
            answer = error(e.ret, e.getMessage());
        } catch (JSONException e) {
            answer = error(ERR_BAD_REQUEST, e.getMessage());
        }
        reply(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int ret, String message) {
        try {
            return new JSONObject().put("ret", ret).put("error", String.valueOf(message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Group group(JSONObject request) throws ApiError {
        Group g = groups.get(request.optString("gid"));
        if (g == null) {
            throw new ApiError(ERR_NO_GROUP, "no such group");
        }
        return g;
    }

    private static void require(boolean ok, int ret, String message) throws ApiError {
        if (!ok) {
            throw new ApiError(ret, message);
        }
    }

    /** A list given as a JSON array or as "a,b,c". */
    private static List<String> names(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).optString(i));
            }
        } else if (value != null) {
            for (String s : value.toString().split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    private JSONObject call(String cmd, String uid, JSONObject req) throws ApiError, JSONException {
        JSONObject answer = new JSONObject();
        Group g;
        switch (cmd) {
        case "createGroup":
            g = new Group();
            g.gid = "g" + (++ids);
            g.gname = req.optString("gname");
            g.type = req.optInt("type", 0);
            g.owner = uid;
            g.maxUsers = req.optInt("maxUsers", g.maxUsers);
            g.describe = req.optString("msg", "");
            g.members.add(uid);
            groups.put(g.gid, g);
            return answer.put("gid", g.gid).put("info", g.info());
        case "joinGroup":
            g = group(req);
            require(g.members.size() < g.maxUsers, ERR_NOT_ALLOWED, "group full");
            g.members.add(uid);
            return answer.put("gid", g.gid);
        case "exitGroup":
            g = group(req);
            require(g.members.remove(uid), ERR_NOT_MEMBER, "not a member");
            g.managers.remove(uid);
            notifyGroup(g, g.members, 7, uid, new JSONObject().put("exitMember", uid));
            return answer.put("gid", g.gid);
        case "removeGroup":
            g = group(req);
            require(uid.equals(g.owner), ERR_NOT_ALLOWED, "only the owner dismisses");
            groups.remove(g.gid);
            notifyGroup(g, g.members, 9, uid, new JSONObject().put("operator", uid));
            return answer.put("gid", g.gid);
        case "groupInfo":
            return answer.put("info", group(req).info());
        case "groupList":
        case "searchGroup":
            JSONArray list = new JSONArray();
            String keywords = req.optString("keywords");
            for (Group each : groups.values()) {
                if (cmd.equals("groupList") ? each.members.contains(uid) : each.gname.contains(keywords)) {
                    list.put(each.flat());
                }
            }
            return answer.put("groups", list);
        case "addMembers":
            g = group(req);
            require(g.members.contains(uid), ERR_NOT_MEMBER, "not a member");
            for (String invitee : names(req.opt("members"))) {
                invitations.put(g.gid + "/" + invitee, uid);
                notifyGroup(g, List.of(invitee), 1, uid, new JSONObject().put("inviter", uid));
            }
            return answer.put("gid", g.gid);
        case "handleRequest":
            g = group(req);
            String inviter = invitations.remove(g.gid + "/" + uid);
            require(inviter != null, ERR_NOT_MEMBER, "no invitation");
            int oper = req.optInt("oper");
            if (oper == 1) {
                g.members.add(uid);
            }
            notifyGroup(g, List.of(inviter), 2, uid, new JSONObject().put("invitee", uid).put("oper", oper));
            return answer.put("gid", g.gid);
        case "kickMembers":
            g = group(req);
            require(uid.equals(g.owner) || g.managers.contains(uid), ERR_NOT_ALLOWED, "not a manager");
            for (String kicked : names(req.opt("members"))) {
                require(g.members.contains(kicked) && !kicked.equals(g.owner), ERR_NOT_MEMBER, "cannot kick " + kicked);
                Set<String> told = new LinkedHashSet<>(g.members);
                g.members.remove(kicked);
                g.managers.remove(kicked);
                notifyGroup(g, told, 8, uid, new JSONObject().put("kicker", uid).put("kicked", kicked));
            }
            return answer.put("gid", g.gid);
        case "transferOwner":
            g = group(req);
            String newOwner = req.optString("newOwner");
            require(uid.equals(g.owner), ERR_NOT_ALLOWED, "only the owner transfers");
            require(g.members.contains(newOwner), ERR_NOT_MEMBER, "new owner is not a member");
            g.owner = newOwner;
            notifyGroup(g, g.members, 11, uid, new JSONObject().put("oldOwner", uid).put("newOwner", newOwner));
            return answer.put("gid", g.gid);
        case "appointManager":
        case "removeManager":
            g = group(req);
            require(uid.equals(g.owner), ERR_NOT_ALLOWED, "only the owner names managers");
            boolean appoint = cmd.equals("appointManager");
            for (String manager : names(req.opt("managers"))) {
                require(g.members.contains(manager), ERR_NOT_MEMBER, manager + " is not a member");
                if (appoint ? g.managers.add(manager) : g.managers.remove(manager)) {
                    notifyGroup(g, List.of(manager), appoint ? 12 : 13, uid, new JSONObject().put("operator", uid));
                }
            }
            return answer.put("gid", g.gid);
        case "systemNotify":
            String sendee = req.optString("sendee");
            JSONObject sys = header(uid, sendee).put("serviceType", req.optInt("serviceType"))
                    .put("msgCmd", req.optInt("msgCmd")).put("status", req.optInt("status"));
            deliver(sendee, 4, 1, sys);
            return answer;
        case "sync":
            JSONArray msgs = new JSONArray();
            long after = req.optLong("seqID");
            for (JSONObject m : inboxes.getOrDefault(uid, List.of())) {
                if (m.optLong("seqID") > after) {
                    msgs.put(m);
                }
            }
            return answer.put("msgs", msgs);
        default:
            throw new ApiError(ERR_BAD_REQUEST, "unknown cmd " + cmd);
        }
    }

    private JSONObject header(String from, String to) throws JSONException {
        return new JSONObject().put("from", from).put("to", to).put("cMsgID", "s" + (++ids))
                .put("seqID", ++seq).put("sendTime", System.currentTimeMillis());
    }

    private void notifyGroup(Group g, Iterable<String> to, int gMsgType, String from, JSONObject extra)
            throws JSONException {
        for (String member : to) {
            JSONObject notice = header(from, member).put("gid", g.gid).put("recvType", 1);
            for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext();) {
                String key = keys.next();
                notice.put(key, extra.get(key));
            }
            deliver(member, 2, gMsgType, notice);
        }
    }

    // ---------------------------------------------------------------- push side

    private void accept() {
        while (!push.isClosed()) {
            try {
                Connection c = new Connection(push.accept());
                Thread t = new Thread(c, "ImServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends an ImMessage frame to every connection of uid. */
    private synchronized void deliver(String uid, int serviceType, int cmd, JSONObject content) {
        for (Connection c : online.getOrDefault(uid, List.of())) {
            c.sendMessage(serviceType, cmd, content);
        }
    }

    private synchronized void onMessage(Connection from, JSONObject message) throws JSONException {
        JSONObject content = message.getJSONObject("content");
        int serviceType = message.optInt("serviceType");
        int cmd = message.optInt("cmd");
        String to = content.optString("to");
        if (serviceType == 3) {
            deliver(to, 3, cmd, content);
        } else if (serviceType == 1 && cmd == 1) {
            long seqID = ++seq;
            long now = System.currentTimeMillis();
            content.put("seqID", seqID).put("sendTime", now);
            from.sendMessage(1, 2, new JSONObject().put("cMsgID", content.optString("cMsgID")).put("seqID", seqID)
                    .put("sendTime", now).put("status", 0).put("from", from.uid).put("to", to));
            Group g = content.optInt("recvType") == 1 ? groups.get(to) : null;
            for (String member : g != null ? g.members : List.of(to)) {
                JSONObject copy = new JSONObject(content.toString());
                if (g != null) {
                    copy.put("sendee", member);
                }
                inboxes.computeIfAbsent(member, k -> new ArrayList<>()).add(copy);
                deliver(member, 1, 1, copy);
            }
        } else if (serviceType == 1 && cmd == 3) {
            long read = content.optLong("seqID");
            String cMsgID = content.optString("cMsgID");
            from.sendMessage(1, 3, new JSONObject().put("from", to).put("to", from.uid).put("cMsgID", cMsgID)
                    .put("seqID", read));
            deliver(to, 1, 4, new JSONObject().put("from", from.uid).put("to", to).put("cMsgID", cMsgID)
                    .put("updateID", read));
        }
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        String uid;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                String[] frame;
                while ((frame = readFrame(in)) != null) {
                    handle(frame[0], frame[1]);
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                leave();
                close();
            }
        }

        private void handle(String path, String body) throws IOException {
            try {
                switch (path) {
                case "/im/v1/heartbeat":
                    write("GET", path, "");
                    break;
                case "/im/v1/login":
                    leave();
                    uid = new JSONObject(body).optString("uid");
                    synchronized (ImServer.this) {
                        online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(this);
                    }
                    break;
                case "/im/v1/logout":
                    leave();
                    uid = null;
                    break;
                case "/im/v1/msg":
                    if (uid != null) {
                        onMessage(this, new JSONObject(body));
                    }
                    break;
                default:
                    // acks and unknown frames need no answer
                    break;
                }
            } catch (JSONException e) {
                System.out.println("ImServer: dropped unreadable frame " + path);
            }
        }

        private void leave() {
            synchronized (ImServer.this) {
                if (uid != null && online.containsKey(uid)) {
                    online.get(uid).remove(this);
                }
            }
        }

        void sendMessage(int serviceType, int cmd, JSONObject content) {
            try {
                JSONObject message = new JSONObject().put("version", "1.0").put("serviceType", serviceType)
                        .put("cmd", cmd).put("appid", "").put("content", content).put("deviceType", 0);
                write("POST", "/im/v1/push", message.toString());
            } catch (JSONException | IOException e) {
                close();
            }
        }

        private synchronized void write(String method, String path, String body) throws IOException {
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            out.write((method + " " + path + " HTTP/1.1\r\nContent-Length: " + data.length + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Reads one frame: {path, body}, or null at the end of the stream. */
    private static String[] readFrame(InputStream in) throws IOException {
        String requestLine = readLine(in);
        while (requestLine != null && requestLine.isEmpty()) {
            requestLine = readLine(in);
        }
        if (requestLine == null) {
            return null;
        }
        int length = 0;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        if (body.length < length) {
            return null;
        }
        String[] parts = requestLine.split(" ");
        return new String[] { parts.length > 1 ? parts[1] : "", new String(body, StandardCharsets.UTF_8) };
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                String s = line.toString(StandardCharsets.UTF_8);
                return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
            }
            line.write(b);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }
}
