/*
 * Drives IMClient through each SDK job and checks three sides of every action: what a Peer
 * connection receives, what the server-side api calls change, and what the client keeps locally.
 * Most tests start with login as alice. Asynchronous answers are waited for with ok, Result.await
 * and await, and incoming messages with received. Every test logs in as the same users, so ids,
 * names and texts carry the per-test unique suffix, which keeps one test's data out of another
 * test's lookups.
 */
package com.iflytek.cloud.im;

import static com.iflytek.cloud.im.ImTestSupport.api;
import static com.iflytek.cloud.im.ImTestSupport.await;
import static com.iflytek.cloud.im.ImTestSupport.bound;
import static com.iflytek.cloud.im.ImTestSupport.client;
import static com.iflytek.cloud.im.ImTestSupport.drop;
import static com.iflytek.cloud.im.ImTestSupport.ids;
import static com.iflytek.cloud.im.ImTestSupport.invited;
import static com.iflytek.cloud.im.ImTestSupport.login;
import static com.iflytek.cloud.im.ImTestSupport.map;
import static com.iflytek.cloud.im.ImTestSupport.ok;
import static com.iflytek.cloud.im.ImTestSupport.push;
import static com.iflytek.cloud.im.ImTestSupport.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.im.ImTestSupport.Peer;
import com.iflytek.cloud.im.ImTestSupport.Result;
import com.iflytek.cloud.im.entity.DownloadInfo;
import com.iflytek.cloud.im.entity.conversation.Conversation;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteMsg;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.SystemMsgContent;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.listener.AvControlMsgListener;
import com.iflytek.cloud.im.record.AudioPlayer;
import com.iflytek.cloud.im.record.PcmRecorder;
import com.iflytek.cloud.storage.CloudStorage;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** One test per IM SDK job, as an app drives IMClient against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ImClientJobsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own nanoTime
     * suffix; serverGroupCalls, for example, expects a search to find exactly its own group.
     */
    private final String unique = Long.toString(System.nanoTime());

    /**
     * A fresh temp directory on each call lets two files share a name. The text is written as
     * UTF-8, so for these ASCII strings the file length equals the character count, which
     * sendsImageAudioAndVideoAfterUpload compares with the size field.
     */
    static File file(String name, String text) throws Exception {
        File f = Files.createTempDirectory("im").resolve(name).toFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /**
     * Keeps list order, so the result works for both exact-list and containment checks.
     */
    static List<String> gids(List<Group> groups) {
        return groups.stream().map(Group::getGid).collect(Collectors.toList());
    }

    @Test
    public void loginLogout() throws Exception {
        IMClient im = login();
        assertEquals("alice", im.getCurrentUser());
        drop("alice"); // the client reconnects and the server pushes to it again
        bound();
        // The logout callback hands back the name of the user who was logged in.
        assertEquals("alice", ok(r -> im.logout(r, false)));
        // Logging in a second time checks that logout leaves the client able to start a new
        // session.
        login();
    }

    @Test
    public void receivesEveryKindOfPush() throws Exception {
        IMClient im = login();
        List<String> av = new CopyOnWriteArrayList<>();
        // The cast gives the method reference its target listener type; each AV control message is
        // added to av as a string.
        im.regMsgListener((AvControlMsgListener) av::add);
        try (Peer bob = new Peer("bob")) {
            String chat = bob.say("alice", "hello " + unique);
            assertEquals("bob", received(chat).getSender());
            // The id that say returns is the id under which the client stores the chat.
            assertEquals(chat, im.getMsgByMsgID(chat).getCMsgID());

            CommonMsgContent mine = im.buildTextMsg("read me", "bob", true, 0);
            Result<String> sent = new Result<>();
            im.sendMessage(mine, 10, sent);
            sent.await();
            // Bob's reply carries the seqID the server gave alice's message; the await below needs
            // her stored copy to be marked as read by the other side.
            bob.send(1, 3, new JSONObject().put("to", "alice").put("cMsgID", "r" + unique).put("seqID", sent.serverId));
            await(() -> im.getMsgByMsgID(mine.getCMsgID()).getOtherSideRead() == 1);
            CommonMsgContent later = im.buildTextMsg("later", "bob", true, 0);
            ok(r -> im.sendMessage(later, 10, r));
            // This is sent as a raw push rather than through bob so that updateID can be set
            // freely: 1L << 32 is 4294967296, which would be 0 if truncated to an int.
            push("alice", new JSONObject().put("serviceType", 1).put("cmd", 4).put("content", new JSONObject()
                    .put("from", "bob").put("to", "alice").put("cMsgID", "o" + unique).put("updateID", 1L << 32)).toString());
            await(() -> im.getMsgByMsgID(later.getCMsgID()).getOtherSideRead() == 1); // a seqID past 32 bits

            push("alice", new JSONObject().put("serviceType", 1).put("cmd", 5).put("content", new JSONObject()
                    .put("from", "bob").put("to", "alice").put("cMsgID", "t" + unique).put("tipType", 3)).toString());
            assertEquals(103, ((TipMsg) received("t" + unique)).getTipType());
            // The tip is also kept in the chat history with bob, not only delivered.
            assertTrue(ids(im.queryMsg("bob")).contains("t" + unique));

            // This call message goes to the AV listener registered above; matching on unique picks
            // out this test's call.
            bob.send(3, 7, new JSONObject().put("to", "alice").put("call", unique));
            await(() -> av.stream().anyMatch(s -> s.contains(unique)));

            api("sys" + unique, new JSONObject().put("cmd", "systemNotify").put("sendee", "alice"));
            // received with a predicate waits for the first message that matches it; a system
            // notice must arrive as a SystemMsgContent.
            assertTrue(received(m -> m.getSender().equals("sys" + unique)) instanceof SystemMsgContent);

            GroupOperInviteMsg notice = invited("bob", "push-" + unique);
            assertEquals("bob", notice.getInviter());
            // The invite notice is kept in the group-notice store under its own cMsgID.
            assertTrue(ids(im.queryAllGroupNotifyMsg()).contains(notice.getCMsgID()));
        }
    }

    @Test
    public void sendsText() throws Exception {
        IMClient im = login();
        try (Peer bob = new Peer("bob")) {
            CommonMsgContent msg = im.buildTextMsg("text " + unique, "bob", true, 0);
            Result<String> sent = new Result<>();
            im.sendMessage(msg, 10, sent);
            // The send callback hands back the client-side cMsgID, while Result keeps the server's
            // id separately in serverId.
            assertEquals(msg.getCMsgID(), sent.await());
            JSONObject got = bob.next(1, 1);
            assertEquals("alice", got.getString("from"));
            assertEquals("text " + unique, got.getJSONObject("msg").getString("text"));
            // The server id returned to alice is also the seqID bob sees and the seqID stored
            // locally, so one number ties all three sides together.
            assertEquals(sent.serverId, got.getLong("seqID"));
            MessageContent stored = im.getMsgByMsgID(msg.getCMsgID());
            assertEquals(2, stored.getState());
            assertEquals(sent.serverId, stored.getSeqID());

            String gid = ok(r -> im.createGroup(map("gname", "text-" + unique), r));
            // Bob joins through the server api rather than alice's client, which gives the group a
            // second member to receive the message.
            api("bob", new JSONObject().put("cmd", "joinGroup").put("gid", gid));
            CommonMsgContent toGroup = im.buildTextMsg("all " + unique, gid, false, 0);
            ok(r -> im.sendMessage(toGroup, 10, r));
            // Bob's copy of the group message is addressed to him as sendee.
            assertEquals("bob", bob.next(1, 1).getString("sendee"));
            received(toGroup.getCMsgID()); // alice's own copy, kept as read
            assertEquals(1, im.getMsgByMsgID(toGroup.getCMsgID()).getHasRead());
            // The new group holds only this message, so its history is exactly one id.
            assertEquals(List.of(toGroup.getCMsgID()), ids(im.queryMsg(gid)));
        }
    }

    @Test
    public void sendsImageAudioAndVideoAfterUpload() throws Exception {
        IMClient im = login();
        // The indexes line up: files[i] is the payload of built[i], and i + 1 is the msgType the
        // peer should see.
        File[] files = { file("p.png", "image " + unique), file("v.amr", "audio " + unique), file("c.mp4", unique) };
        // All three messages are built before bob connects. The video reuses the png as its
        // thumbnail, and the audio's duration is passed as the string "3".
        List<CommonMsgContent> built = List.of(ok(r -> im.buildImgMsg(files[0].getPath(), null, false, "bob", r)),
                ok(r -> im.buildAudioMsg(files[1].getPath(), "3", false, 0, "bob", r)),
                ok(r -> im.buildvideoMsg("clip", false, "bob", files[0].getPath(), files[2].getPath(), r)));
        try (Peer bob = new Peer("bob")) {
            for (int i = 0; i < 3; i++) {
                CommonMsgContent msg = built.get(i);
                ok(r -> im.sendMessage(msg, 10, r));
                JSONObject got = bob.next(1, 1);
                JSONObject body = got.getJSONObject("msg");
                assertEquals(i + 1, got.getInt("msgType"));
                assertEquals(files[i].length(), body.getInt("size"));
                // A non-empty fid shows the file was uploaded before the message went out.
                assertFalse(body.getString("fid").isEmpty());
                if (i == 1) {
                    // The duration string "3" arrives as the number 3.
                    assertEquals(3, body.getInt("dur"));
                }
            }
        }
    }

    @Test
    public void sendsReadReceipt() throws Exception {
        IMClient im = login();
        try (Peer bob = new Peer("bob")) {
            String id = bob.say("alice", "read " + unique);
            MessageContent msg = received(id);
            assertTrue(ids(im.queryUnreadMsg("bob")).contains(id));
            // The receipt is built from the message itself, whose seqID the note below must carry
            // as updateID.
            im.sendReadReceipt(msg, 10);
            // The pair 1, 4 is the same note shape that receivesEveryKindOfPush pushes to alice by
            // hand.
            JSONObject note = bob.next(1, 4);
            assertEquals("alice", note.getString("from"));
            assertEquals(msg.getSeqID(), note.getLong("updateID"));
            // Polled, because the unread flag may change only after the send.
            await(() -> !ids(im.queryUnreadMsg("bob")).contains(id));
        }
    }

    @Test
    public void conversations() throws Exception {
        IMClient im = login();
        String who = "conversation-" + unique;
        try (Peer peer = new Peer(who)) {
            peer.say("alice", "one");
            // Waiting for the second message is enough here, as the unread count of 2 below
            // confirms that both arrived.
            received(peer.say("alice", "two"));
            Conversation conv = im.getConvByContact(who);
            assertEquals("two", im.parse2TextMsg((CommonMsgContent) conv.getLastMsg()).getContent());
            assertEquals(2, conv.getNumOfNotReadMsg());
            ok(r -> im.sendMessage(im.buildTextMsg("answer", who, true, 0), 10, r));
            assertEquals(2, im.getConvByContact(who).getNumOfNotReadMsg()); // her own answer is read
            assertTrue(im.getAllConv().stream().anyMatch(c -> who.equals(c.getConversationTitle())));
            // After deletion the contact has no conversation until a new message arrives; the
            // third message then gives delConvById one to delete.
            assertTrue(im.delConvSynch(conv));
            assertNull(im.getConvByContact(who));
            received(peer.say("alice", "three"));
            assertTrue(im.delConvById(who));
            assertNull(im.getConvByContact(who));
        }
        // Clearing every conversation makes the invite's group-notice conversation the one that
        // get(0) below reads.
        for (Conversation c : im.getAllConv()) {
            im.delConvSynch(c);
        }
        invited("bob", who);
        assertEquals(2, im.getAllConv().get(0).getConversationType()); // group notices with no chat
    }

    @Test
    public void messages() throws Exception {
        IMClient im = login();
        String who = "messages-" + unique;
        try (Peer peer = new Peer(who)) {
            String a = peer.say("alice", "a"), b = peer.say("alice", "b"), c = peer.say("alice", "c");
            received(c);
            assertEquals("b", im.parse2TextMsg((CommonMsgContent) im.getMsgByMsgID(b)).getContent());
            // queryMsg returns history oldest first.
            assertEquals(List.of(a, b, c), ids(im.queryMsg(who)));
            assertEquals(List.of(a, b, c), ids(im.queryUnreadMsg(who)));
            // Paging back from c by 2 yields the two messages before it, newest first; the anchor
            // c is left out, which gives b then a.
            assertEquals(List.of(b, a), ids(im.pagedQueryMsgByChatId(who, 2, im.getMsgByMsgID(c))));
            assertTrue(im.updateMsgAsReaded(who));
            assertTrue(im.queryUnreadMsg(who).isEmpty());
        }
        // A fresh invite gives updateGroupMsgAsReaded something unread to mark.
        invited("bob", "messages-" + unique);
        assertTrue(im.updateGroupMsgAsReaded());
        assertTrue(im.queryAllGroupNotifyMsg().stream().allMatch(n -> n.getHasRead() == 1));
    }

    @Test
    public void groupNoticesAcceptAndReject() throws Exception {
        IMClient im = login();
        // One pass accepts and one rejects, each with its own notice name, so the second pass
        // cannot pick up the first pass's notice.
        for (boolean agree : new boolean[] { true, false }) {
            GroupOperInviteMsg notice = invited("bob", "notice-" + agree + unique);
            assertEquals(notice.getGid(), ok(r -> im.handleRequest(notice, agree, r)));
            GroupMsgContent stored = im.queryAllGroupNotifyMsg().stream()
                    .filter(n -> n.getCMsgID().equals(notice.getCMsgID())).findFirst().get();
            // The stored notice records the choice, 1 after accepting and 2 after rejecting, and
            // the server's member list below follows it.
            assertEquals(agree ? 1 : 2, stored.getHandleStatus());
            Group group = ok(r -> im.getGroupInfo(map("gid", notice.getGid()), r));
            assertEquals(agree, group.getMemeber().contains("alice"));
        }
    }

    @Test
    public void localGroups() throws Exception {
        IMClient im = login();
        // Type "0" and type "1" groups land in different local lists, which the lookups below tell
        // apart.
        String g0 = ok(r -> im.createGroup(map("gname", "i9a-" + unique, "type", "0"), r));
        String g1 = ok(r -> im.createGroup(map("gname", "i9b-" + unique, "type", "1"), r));
        // These getters read local state without a callback, and they already reflect what
        // createGroup returned.
        assertEquals("i9a-" + unique, im.getGroupNameByGid(g0));
        assertEquals("alice", im.getGroupOwnerByGid(g1));
        assertEquals("i9b-" + unique, im.getGroupByGid(g1).getgName());
        assertTrue(gids(im.getAllGroups()).containsAll(List.of(g0, g1)));
        assertTrue(gids(im.getGroups()).contains(g0));
        assertFalse(gids(im.getGroups()).contains(g1));
        assertTrue(gids(im.getDiscussionGroups()).contains(g1));
        assertFalse(gids(im.getDiscussionGroups()).contains(g0));
    }

    @Test
    public void serverGroupCalls() throws Exception {
        IMClient im = login();
        String name = "server-" + unique;
        String gid = ok(r -> im.createGroup(map("gname", name, "type", "0"), r));
        // This search runs before other is created at the end, so no other group yet carries a
        // name built from this one.
        assertEquals(List.of(gid), gids(ok(r -> im.searchGroup(name, r))));
        api("bob", new JSONObject().put("cmd", "joinGroup").put("gid", gid));
        ok(r -> im.addMemToGroup(map("gid", gid, "members", "carol"), r));
        // addMemToGroup only invites carol; she counts as a member once her own api call accepts,
        // which is why three members are expected below.
        api("carol", new JSONObject().put("cmd", "handleRequest").put("gid", gid).put("oper", 1));
        ok(r -> im.appointManager(map("gid", gid, "managers", "bob"), r));
        Group group = ok(r -> im.getGroupInfo(map("gid", gid), r));
        assertEquals(List.of("alice", "bob", "carol"), group.getMemeber());
        assertEquals(List.of("bob"), group.getManagers());
        ok(r -> im.removeManager(map("gid", gid, "managers", "bob"), r));
        ok(r -> im.kickGroupers(map("gid", gid, "members", "carol"), r));
        ok(r -> im.transferOwner(map("gid", gid, "newOwner", "bob"), r));
        group = ok(r -> im.getGroupInfo(map("gid", gid), r));
        assertEquals("bob", group.getOwner());
        assertEquals(List.of("alice", "bob"), group.getMemeber());
        assertEquals(List.of(), group.getManagers());
        assertTrue(gids(ok(r -> im.getGroupList(r))).contains(gid));
        ok(r -> im.exitFromGroup(map("gid", gid), r));
        assertFalse(gids(ok(r -> im.getGroupList(r))).contains(gid));
        // Leaving the group also drops it from the local cache, not only from the server list.
        assertNull(im.getGroupByGid(gid));
        ok(r -> im.joinToGroup(map("gid", gid), r));
        assertTrue(gids(ok(r -> im.getGroupList(r))).contains(gid));
        String other = ok(r -> im.createGroup(map("gname", name + "x"), r));
        // Removing a group clears both the server search result and the local entry.
        ok(r -> im.removeGroup(map("gid", other), r));
        assertEquals(List.of(), ok(r -> im.searchGroup(name + "x", r)));
        assertNull(im.getGroupByGid(other));
    }

    @Test
    public void downloadsByMessageAndById() throws Exception {
        IMClient im = login();
        // Uploading directly through CloudStorage yields real fids, which the incoming message
        // then refers to.
        String body = CloudStorage.getCloudStorage().upload(file("a.amr", "body " + unique).getPath());
        String voice = CloudStorage.getCloudStorage().upload(file("b.mp3", "voice " + unique).getPath());
        try (Peer bob = new Peer("bob")) {
            CommonMsgContent msg = received(bob.chat(new JSONObject().put("to", "alice").put("msgType", 2)
                    .put("msg", new JSONObject().put("fid", body)).put("postType", 2)
                    .put("postRlt", new JSONObject().put("fid", voice))));
            // true fetches the file of the message body, and false fetches the file named in
            // postRlt.
            assertEquals("body " + unique, read(ok(r -> im.downloadFile(msg, true, r))));
            assertEquals("voice " + unique, read(ok(r -> im.downloadFile(msg, false, r))));
            // Downloads by type and fid alone, with 2 matching the msgType used for the message
            // above.
            assertEquals("body " + unique, read(ok(r -> im.downloadFile(2, body, r))));
        }
    }

    static String read(Object downloaded) throws Exception {
        // Wraps the download callback's value in DownloadInfo to get the saved file path, then
        // reads the file back.
        return Files.readString(Path.of(new DownloadInfo(downloaded).getFilePath()));
    }

    @Test
    public void syncsWhatCameWhileAway() throws Exception {
        IMClient im = login();
        String gid = ok(r -> im.createGroup(map("gname", "sync-" + unique), r));
        api("bob", new JSONObject().put("cmd", "joinGroup").put("gid", gid));
        // Disconnecting first means bob's message never reaches alice's client, as the assertNull
        // after login confirms.
        im.disconnect();
        String id;
        try (Peer bob = new Peer("bob")) {
            id = bob.chat(new JSONObject().put("to", gid).put("recvType", 1).put("msgType", 0)
                    .put("msg", new JSONObject().put("text", "away " + unique)));
        }
        login();
        assertNull(im.getMsgByMsgID(id));
        // The count is at least one, because the missed message must be among those synced.
        assertTrue((Integer) ok(r -> im.syncAllMsgs(r)) >= 1);
        assertEquals("bob", im.getMsgByMsgID(id).getSender());
        assertTrue(im.updateMsgAsReaded(gid));
        assertEquals(0, (int) ok(r -> im.syncAllMsgs(r))); // nothing new, and what is held stays read
        assertTrue(im.queryUnreadMsg(gid).isEmpty());
    }

    @Test
    public void parsesBodiesAndSemanticResults() throws Exception {
        IMClient im = login();
        try (Peer bob = new Peer("bob")) {
            // These bodies are only parsed and never downloaded, so plain strings such as "fa"
            // work as fids.
            CommonMsgContent text = received(bob.chat(new JSONObject().put("to", "alice").put("msgType", 0)
                    .put("msg", new JSONObject().put("text", "weather?")).put("postType", 1)
                    .put("postRlt", new JSONObject().put("text", "sunny"))));
            CommonMsgContent audio = received(bob.chat(new JSONObject().put("to", "alice").put("msgType", 2)
                    .put("msg", new JSONObject().put("fid", "fa").put("dur", 4)).put("postType", 2)
                    .put("postRlt", new JSONObject().put("fid", "fv"))));
            CommonMsgContent image = received(bob.chat(new JSONObject().put("to", "alice").put("msgType", 1)
                    .put("msg", new JSONObject().put("fid", "fi").put("text", "pic"))));
            CommonMsgContent video = received(bob.chat(new JSONObject().put("to", "alice").put("msgType", 3)
                    .put("msg", new JSONObject().put("fid", "fm").put("w", 320).put("thumbFid", "ft"))));
            assertEquals("weather?", im.parse2TextMsg(text).getContent());
            // postType 1 carries a text result and postType 2 a voice result, and each is read
            // back from postRlt.
            assertEquals("sunny", im.parse2PostTextRlt(text).getText());
            assertEquals(4, im.parse2AudioMsg(audio).getDuration());
            assertEquals("fv", im.parse2PostVoiceRlt(audio).getPostRlt_fid());
            assertEquals("pic", im.parse2ImageMsg(image).getText());
            assertEquals(320, im.parse2VideoMsg(video).getWidth());
            assertEquals("ft", im.parse2VideoMsg(video).getThumbnailFid());
        }
    }

    @Test
    public void recordsAndPlays() throws Exception {
        // Uses client() without logging in, so recording and playback run with no session.
        IMClient im = client();
        List<String> events = new CopyOnWriteArrayList<>();
        im.setAudioPath(Files.createTempDirectory("voice").toString());
        im.startRecording("v.pcm", new PcmRecorder.PcmRecordListener() {
            public void onRecordStarted(boolean success) { events.add("started " + success); }
            public void onRecordBuffer(int length, double volume) { }
            public void onRecordFinished(String path) { events.add(path); }
            public void onError(int errorCode) { events.add("error " + errorCode); }
        });
        await(() -> events.contains("started true"));
        // Gives the recorder time to capture audio after it starts, so the file checked below is
        // not empty.
        Thread.sleep(200);
        im.stopRecord();
        // The two events are the start report and the finished path, which is why get(1) is the
        // file.
        await(() -> events.size() == 2);
        assertTrue(new File(events.get(1)).length() > 0);
        events.clear();
        im.initPlayer("v.pcm", new AudioPlayer.PlayerListener() {
            public void onStart() { events.add("start"); }
            public void onPause() { events.add("pause"); }
            public void onStop() { events.add("stop"); }
            public void onCompleted() { events.add("completed"); }
            public void onError(int errorCode) { events.add("error " + errorCode); }
        });
        im.startPlay();
        im.pausePlay();
        im.stopPlay();
        // Each control call reports one event, and the events arrive in call order.
        await(() -> events.size() == 3);
        assertEquals(List.of("start", "pause", "stop"), events);
    }

    @Test
    public void debugLogsOnlyWhenSet() throws Exception {
        IMClient im = client();
        ShadowLog.clear();
        // setDebugAble drives the shared Logging flag, so ConnectManager's debug lines appear
        // during the next login.
        im.setDebugAble(true);
        login();
        assertFalse(ShadowLog.getLogsForTag("ConnectManager").isEmpty());
        assertTrue(Logging.isDebugLogging());
        im.setDebugAble(false);
        // The log is cleared before each login so that only that login's lines are counted.
        ShadowLog.clear();
        login();
        assertTrue(ShadowLog.getLogsForTag("ConnectManager").isEmpty());
        assertFalse(Logging.isDebugLogging());
    }
}
