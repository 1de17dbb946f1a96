/*
 * Checks how the IM client handles error and edge paths against the stub server from
 * ImTestSupport: ids it does not know, error codes from the server, lost or refused connections, a
 * send that gets no answer, unreadable push frames and releasing a receiver. Most tests start with
 * login(), which reconnects alice, registers the shared received list as her listener and waits
 * until a server push reaches her. Peer plays bob over a raw socket, and push writes frames
 * straight onto alice's connections. Client and server are shared by the whole process, so each
 * test tags what it creates with unique.
 */
package com.iflytek.cloud.im;

import static com.iflytek.cloud.im.ImTestSupport.api;
import static com.iflytek.cloud.im.ImTestSupport.err;
import static com.iflytek.cloud.im.ImTestSupport.ids;
import static com.iflytek.cloud.im.ImTestSupport.login;
import static com.iflytek.cloud.im.ImTestSupport.map;
import static com.iflytek.cloud.im.ImTestSupport.ok;
import static com.iflytek.cloud.im.ImTestSupport.push;
import static com.iflytek.cloud.im.ImTestSupport.received;
import static com.iflytek.cloud.im.ImTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.im.ImTestSupport.Peer;
import com.iflytek.cloud.im.ImTestSupport.Result;
import com.iflytek.cloud.im.core.connection.ConnectListener;
import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.iflytek.cloud.im.core.service.ConnectManager;
import com.iflytek.cloud.im.core.service.MsgHandler;
import com.iflytek.cloud.im.core.service.NetWorkStateMonitor;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.SystemMsgContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** The rules and error paths the IM jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImClientRulesTest {
    /**
     * nanoTime differs from run to run and from instance to instance, so message ids and group
     * names made here do not collide with those left on the shared server by earlier tests.
     */
    private final String unique = Long.toString(System.nanoTime());

    @Test
    public void ackForUnknownMessageIdChangesNothing() throws Exception {
        IMClient im = login();
        // Pushes a frame naming a cMsgID that alice never sent or stored, so no local message
        // matches it.
        push("alice", new JSONObject().put("serviceType", 1).put("cmd", 2).put("content", new JSONObject()
                .put("cMsgID", "u" + unique).put("seqID", 7).put("sendTime", 1).put("status", 0)).toString());
        try (Peer bob = new Peer("bob")) {
            // Bob's message reaches alice after the pushed frame, so once it shows up in received
            // the earlier frame has been handled and the assertion below is not racing it.
            received(bob.say("alice", "after " + unique));
        }
        assertNull(im.getMsgByMsgID("u" + unique));
    }

    @Test
    public void serverErrorRetReachesOnError() throws Exception {
        IMClient im = login();
        // The number is the error code the stub server returns for an unknown gid; err checks that
        // it arrives unchanged through onError, not just that some error was reported.
        assertEquals(1001, err(r -> im.getGroupInfo(map("gid", "none"), r)));
        String gid = api("bob", new JSONObject().put("cmd", "createGroup").put("gname", "e-" + unique)).getString("gid");
        ok(r -> im.joinToGroup(map("gid", gid), r));
        ok(r -> im.getGroupInfo(map("gid", gid), r));
        // Alice joined but bob created the group, so the server refuses her removal with its own
        // code, and the local copy of the group must survive that refusal.
        assertEquals(1003, err(r -> im.removeGroup(map("gid", gid), r)));
        assertNotNull(im.getGroupByGid(gid));
    }

    @Test
    public void notConnectedGivesNetworkError() throws Exception {
        IMClient im = login();
        // After disconnect there is no socket, so the send has to fail through the callback
        // instead of being queued.
        im.disconnect();
        CommonMsgContent msg = im.buildTextMsg("offline", "bob", true, 0);
        assertEquals(IMClientError.ERROR_NETWORK, err(r -> im.sendMessage(msg, 10, r)));
        // The built message is still stored locally after the failed send, and its state stays 0.
        assertEquals(0, im.getMsgByMsgID(msg.getCMsgID()).getState());
        String address = ClientCommonMembers.serverAddress;
        // Port 1 on the loopback address refuses connections, so HTTP calls fail before any server
        // answers; the static is put back in finally because every later test uses it.
        ClientCommonMembers.serverAddress = "http://127.0.0.1:1";
        try {
            assertEquals(IMClientError.ERROR_NETWORK, err(r -> im.getGroupList(r)));
        } finally {
            ClientCommonMembers.serverAddress = address;
        }
        // Logs back in so the shared client is left connected for the tests that follow.
        login();
    }

    @Test
    public void failedConnectsReachTheListener() {
        // Preferences has to be initialised before getInstance is used to store the host and port
        // that ConnectManager reads.
        Preferences.init(RuntimeEnvironment.getApplication());
        for (String host : new String[] { "", "127.0.0.1" }) { // no address; an address that refuses
            Preferences.getInstance().putString("com.iflytek.cloud.im.ip", host);
            Preferences.getInstance().putInt("com.iflytek.cloud.im.port", 1);
            ConnectManager manager = new ConnectManager(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
            Result<Object> connect = new Result<>();
            manager.connect(new ConnectListener() {
                public void onConnected() {
                    connect.onSuccess(null);
                }

                public void onConnectFailed(int errorCode) {
                    connect.onError(errorCode);
                }
            });
            // Both cases, the empty host and the refused one, have to end in onConnectFailed with
            // the socket error code and never in onConnected.
            assertEquals(IMClientError.ERROR_SOCKET_FAILED, connect.awaitError());
            manager.disconnect();
        }
    }

    @Test
    public void networkMonitorLetsGoOfItsReceiverWhenDestroyed() {
        ServiceController<NetWorkStateMonitor> monitor = Robolectric.buildService(NetWorkStateMonitor.class).create();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The count is taken after create, so it already includes the monitor's own receiver;
        // destroy must remove exactly that one.
        int registered = app.getRegisteredReceivers().size();
        monitor.destroy();
        assertEquals(registered - 1, app.getRegisteredReceivers().size());
    }

    @Test
    public void unackedMessageTimesOut() throws Exception {
        IMClient im = login();
        CommonMsgContent msg = im.buildTextMsg("late", "bob", true, 0);
        Result<String> sent = new Result<>();
        // The lock is held until the loop ends, so no acknowledgment can reach the client before
        // its timer fires.
        synchronized (server()) { // the server answers nothing while it is held
            im.sendMessage(msg, 1, sent);
            // At most 500 rounds of 10 ms real time; each round also moves the main looper's clock
            // 2 s ahead, so the short timeout passed to sendMessage runs out in looper time, not
            // wall time.
            for (int i = 0; i < 500 && !sent.done; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
        }
        // Once the lock is released the outcome is already fixed: an unanswered send reports a
        // network error.
        assertEquals(IMClientError.ERROR_NETWORK, sent.awaitError());
    }

    @Test
    public void unparsableFramesAreDropped() throws Exception {
        login();
        // Marks where this test's deliveries begin in the shared received list, which keeps what
        // earlier tests delivered.
        int before = ImTestSupport.received.size();
        push("alice", "not json " + unique);
        java.lang.reflect.Field av = MsgHandler.class.getDeclaredField("avControlListener");
        av.setAccessible(true);
        av.set(MsgHandler.getInstance(), null); // as in an app that sets no AV control listener
        // With the listener cleared above, this frame must be dropped and must not throw on the
        // handler's path.
        push("alice", new JSONObject().put("serviceType", 3).put("cmd", 7).put("content", new JSONObject()).toString());
        // The content here is a plain string where a JSON object is expected.
        push("alice", new JSONObject().put("serviceType", 1).put("cmd", 1).put("content", "x").toString());
        try (Peer bob = new Peer("bob")) {
            String id = bob.say("alice", "after " + unique);
            received(id);
            // Copied out of the shared list so that the filter below leaves received itself
            // untouched.
            List<MessageContent> since = new ArrayList<>(ImTestSupport.received.subList(before, ImTestSupport.received.size()));
            since.removeIf(m -> m instanceof SystemMsgContent); // login probes
            // Bob's message is the only non-system delivery, so none of the three bad frames
            // produced a message and the connection still delivers after them.
            assertEquals(List.of(id), ids(since));
        }
    }
}
