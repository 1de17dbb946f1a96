/*
 * Runs the IMClientMgr plug-in end to end under Robolectric. Each test starts UnityActivity,
 * raises ZEvents the way Unity's requests arrive, and waits for the plug-in's answers in
 * UnityPlayer.sent by callback name. Group membership is checked separately through
 * ImTestSupport.api. reply removes each answer it takes, so a test that expects the same callback
 * twice must call reply twice.
 */
package com.velnolix.sdk.xunfei;

import static com.iflytek.cloud.im.ImTestSupport.api;
import static com.iflytek.cloud.im.ImTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.im.ImTestSupport;
import com.iflytek.cloud.im.ImTestSupport.Peer;
import com.unity3d.player.UnityPlayer;
import com.velnolix.body.UnityActivity;
import com.velnolix.body.event.ZEvent;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/**
 * UnityActivity starts the plug-in, Unity's requests arrive as ZEvents and the
 * replies are read from the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IMClientMgrTest {
    private ActivityController<UnityActivity> activity;

    @Before
    public void start() throws Exception {
        // The order matters here: replies left over from an earlier test are cleared, and the
        // static sample rate is fixed, before the activity is built and set up.
        ImTestSupport.server();
        UnityPlayer.sent.clear();
        IMClientMgr.sampleRateInHz = 16000;
        activity = Robolectric.buildActivity(UnityActivity.class).setup();
    }

    @After
    public void destroy() {
        // The field is null when destroyUnregistersEveryHandler has already destroyed the activity
        // itself, which prevents a second destroy.
        if (activity != null) {
            activity.destroy();
        }
    }

    private static void raise(String type, Object arg, Object arg1, Object... args) {
        // arg and arg1 are the event's two leading values, for example the recording directory and
        // file name; args carries the remaining string parameters.
        ZEventCenter.dispatchEvent(new ZEvent(type, arg, arg1, args));
    }

    /** Waits for the next reply to method and takes it. */
    private static String reply(String method) {
        // A one-element array lets the lambda hand back the matched call, because locals captured
        // by a lambda must be effectively final.
        String[][] found = new String[1][];
        await(() -> {
            // The scan runs oldest first, so the earliest pending reply for the method wins.
            // Because the reply is removed, the next reply(method) waits for a newer one, and
            // replies to different methods can be taken in any order.
            for (String[] call : UnityPlayer.sent) {
                if (call[1].equals(method)) {
                    UnityPlayer.sent.remove(call);
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        // Every reply must be addressed to the Unity object "IMClientMgr". Only the message part
        // is returned.
        assertEquals("IMClientMgr", found[0][0]);
        return found[0][2];
    }

    private static void login() {
        raise(ZEventMgr.IMClientMgr_Login, null, null, "alice", "Alice", "android", "{}", "token");
        // A login success message begins with the uid that logged in.
        assertTrue(reply("OnLoginSuccessIMClient").startsWith("alice"));
    }

    private static String group(String owner, String name) throws Exception {
        return api(owner, new JSONObject().put("cmd", "createGroup").put("gname", name)).getString("gid");
    }

    private static boolean member(String gid, String uid) throws Exception {
        JSONArray members = api(uid, new JSONObject().put("cmd", "groupInfo").put("gid", gid))
                .getJSONObject("info").getJSONArray("members");
        // The uid is matched with its quotes, so "alice" does not match a member named "alice2".
        return members.toString().contains("\"" + uid + "\"");
    }

    private static boolean memberNow(String gid, String uid) {
        try {
            return member(gid, uid);
        } catch (Exception e) {
            // The checked exception is wrapped so that the check can run inside await's lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void startRelaysReceivedMessagesAndLoginAnswers() throws Exception {
        login();
        try (Peer bob = new Peer("bob")) {
            // Bob sends a text message to alice as a service 1, cmd 1 frame. The seqID in the 1/2
            // frame that bob then gets back must be the value the plug-in reports for alice's
            // received message.
            bob.send(1, 1, new JSONObject().put("from", "bob").put("to", "alice").put("recvType", 0)
                    .put("cMsgID", UUID.randomUUID().toString()).put("msgType", 0)
                    .put("msg", new JSONObject().put("text", "hi")));
            JSONObject ack = bob.next(1, 2);
            assertEquals(String.valueOf(ack.getLong("seqID")), reply("OnReceiveMessageIMClient"));
        }
    }

    @Test
    public void checkHasPermissionProbesTheMicrophone() {
        raise(ZEventMgr.IMClientMgr_CheckHasPermission, null, null);
        assertEquals("1", reply("OnCheckHasPermissionIMClient"));
    }

    @Test
    public void recordThenPlayTheVoice() throws Exception {
        String dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice").getPath();
        // The directory and file name travel as arg and arg1. The finished reply joins them into
        // one path.
        raise(ZEventMgr.IMClientMgr_startRecording, dir, "v.pcm");
        assertEquals("1", reply("OnRecordStartedIMClient"));
        // The recording runs for a short time so that the finished file is not empty, which the
        // length check requires.
        Thread.sleep(200);
        raise(ZEventMgr.IMClientMgr_stopRecording, null, null);
        String path = reply("OnRecordFinishedIMClient");
        assertEquals(new File(dir, "v.pcm").getPath(), path);
        assertTrue(new File(path).length() > 0);

        // initPlayer gets only the file name, not the full path. Each play step waits for its
        // reply before the next event is raised.
        raise(ZEventMgr.IMClientMgr_initPlayer, "v.pcm", null);
        raise(ZEventMgr.IMClientMgr_startPlay, null, null);
        reply("OnRecordingPlayStartIMClient");
        raise(ZEventMgr.IMClientMgr_pausePlay, null, null);
        reply("OnRecordingPlayPauseIMClient");
        raise(ZEventMgr.IMClientMgr_stopPlay, null, null);
        reply("OnRecordingPlayStopIMClient");
    }

    @Test
    public void sendAudioThenDownloadTheReceivedCopyOnce() throws Exception {
        login();
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "send.pcm");
        // The buffer is all zero except one byte, so the byte-for-byte comparison after download
        // would notice a different file.
        byte[] data = new byte[3200];
        data[7] = 42;
        Files.write(voice.toPath(), data);
        // sent to alice herself, so the message comes back as a received one
        raise(ZEventMgr.IMClientMgr_sendAudioMsg, null, null, voice.getPath(), "2", "0", "0", "alice");
        // The sent id is 36 hex-and-hyphen characters in UUID form, then "_" and the seqID of the
        // received copy, for example "…_17".
        String sent = reply("OnSendMessageSuccessIMClient");
        String seqID = reply("OnReceiveMessageIMClient");
        assertTrue(sent, sent.matches("[0-9a-f-]{36}_" + seqID));

        // The arguments are the sender, the seqID, two zeros and a tag. The reply is
        // "localPath;tag".
        raise(ZEventMgr.IMClientMgr_DownloadMsg, null, null, "alice", seqID, "0", "0", "target");
        String[] downloaded = reply("OnDownloadMsgIMClient").split(";");
        assertEquals("target", downloaded[1]);
        assertArrayEquals(data, Files.readAllBytes(new File(downloaded[0]).toPath()));

        raise(ZEventMgr.IMClientMgr_DownloadMsg, null, null, "alice", seqID, "0", "0", "target");
        // A second download of the same seqID gives the error callback, ending with that seqID,
        // instead of another file.
        assertTrue(reply("OnBuildAudioMsgErrorIMClient").endsWith(seqID));
    }

    @Test
    public void addUserByGroupJoinsAndRemoveUserByGroupLeaves() throws Exception {
        login();
        String gid = group("bob", "club-" + UUID.randomUUID());
        raise(ZEventMgr.IMClientMgr_AddUserByGroup, null, null, gid, "2");
        // The success reply echoes the gid and the second argument, as in "g5;2".
        assertEquals(gid + ";2", reply("OnAddUserByGroupSuccessIMClient"));
        assertTrue(member(gid, "alice"));

        raise(ZEventMgr.IMClientMgr_RemoveUserByGroup, null, null, gid);
        // Leaving sends no reply that is awaited here, so the server is polled until alice is
        // gone.
        await(() -> !memberNow(gid, "alice"));
    }

    @Test
    public void createGroupReusesAGroupOfThatName() throws Exception {
        login();
        String name = "room-" + UUID.randomUUID();
        // The first creation replies "gid;3", with the gid of a new group that alice belongs to.
        raise(ZEventMgr.IMClientMgr_CreateGroup, null, null, "3", name, "0", "welcome");
        String[] created = reply("OnCreateGroupSuccessIMClient").split(";");
        assertEquals("3", created[1]);
        assertTrue(member(created[0], "alice"));

        raise(ZEventMgr.IMClientMgr_CreateGroup, null, null, "3", name, "0", "welcome");
        // A repeated name answers with just the existing gid, without ";3".
        assertEquals(created[0], reply("OnCreateGroupSuccessIMClient"));
    }

    @Test
    public void checkGroupJoinsTheMissingAndLeavesTheOthers() throws Exception {
        login();
        String kept = group("bob", "kept-" + UUID.randomUUID());
        String left = group("bob", "left-" + UUID.randomUUID());
        String joined = group("bob", "joined-" + UUID.randomUUID());
        for (String gid : new String[] { kept, left }) {
            // Alice joins kept and left directly through the api, not through the plug-in.
            api("alice", new JSONObject().put("cmd", "joinGroup").put("gid", gid));
        }
        // The list holds "gid_type" entries separated by ";". Kept stays and joined is joined,
        // with a "joined;4" reply. Left is missing from the list, so alice leaves it.
        raise(ZEventMgr.IMClientMgr_CheckGroup, null, null, kept + "_1;" + joined + "_4");
        assertEquals(joined + ";4", reply("OnAddUserByGroupSuccessIMClient"));
        await(() -> !memberNow(left, "alice"));
        assertTrue(member(kept, "alice"));
        // An empty list makes alice leave every group she is in.
        raise(ZEventMgr.IMClientMgr_CheckGroup, null, null, ""); // in no group
        await(() -> !memberNow(kept, "alice") && !memberNow(joined, "alice"));
    }

    @Test
    public void aFailingGroupCallRepliesWithItsError() {
        login();
        raise(ZEventMgr.IMClientMgr_RemoveUserByGroup, null, null, "no-such-group");
        // The error reply ends with the failing call's code, 1001 for an unknown gid in ImServer.
        assertTrue(reply("OnBuildAudioMsgErrorIMClient").endsWith("1001"));
    }

    @Test
    public void destroyUnregistersEveryHandler() {
        // The field is nulled so that the @After method does not destroy the activity a second
        // time.
        activity.destroy();
        activity = null;
        raise(ZEventMgr.IMClientMgr_CheckHasPermission, null, null);
        // Tasks posted to the main looper run first, so a late reply would show before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UnityPlayer.sent.stream().anyMatch(c -> c[1].startsWith("OnCheckHasPermission")));
    }
}
