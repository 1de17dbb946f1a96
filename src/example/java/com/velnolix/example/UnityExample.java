/*
 * Runs one whole session through UnityActivity by dispatching ZEvents to ZEventCenter and then
 * waiting for the matching reply method to appear in UnityPlayer.sent. Each step uses what the
 * previous reply returned: login, permission check, group creation and join, recording, playback,
 * sending the recording, and downloading it by the seqID that the receive reply carries. raise
 * idles the main looper after every dispatch so main-thread callbacks run. await keeps idling
 * while worker threads finish. A local ImServer exists only when no address is given, and it is
 * stopped at the end.
 */
package com.velnolix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.unity3d.player.UnityPlayer;
import com.velnolix.body.UnityActivity;
import com.velnolix.body.event.ZEvent;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;
import com.velnolix.sdk.xunfei.IMClientMgr;

import imserver.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Plays Unity's part: Robolectric hosts UnityActivity, and the ZEvents are raised as Unity's C#
 * side raises them. Every reply is printed by the UnityPlayer stand-in. The IM server is the stub
 * on 127.0.0.1, or the one named by -Dim.server; -Dim.user names the player.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // With no im.server property, a local ImServer is created and its getAddress becomes the
        // client's server address; otherwise server stays null and the given address is used as it
        // is.
        String address = System.getProperty("im.server");
        ImServer server = address == null ? new ImServer(0) : null;
        ClientCommonMembers.serverAddress = address == null ? server.getAddress() : address;
        String user = System.getProperty("im.user", "player1");
        // Robolectric's AudioRecord reports a minimum buffer that is no whole stereo frame at 44.1 kHz.
        IMClientMgr.sampleRateInHz = 16000;

        // setup() drives the activity through creation, start and resume before the first event is
        // raised.
        ActivityController<UnityActivity> activity = Robolectric.buildActivity(UnityActivity.class).setup();
        raise(ZEventMgr.IMClientMgr_Login, null, null, user, "Player One", "android", "{}", "token-" + user);
        await("OnLoginSuccessIMClient");
        raise(ZEventMgr.IMClientMgr_CheckHasPermission, null, null);
        await("OnCheckHasPermissionIMClient");

        raise(ZEventMgr.IMClientMgr_CreateGroup, null, null, "1", "lobby", "0", "the lobby");
        // The create reply is split on ';' and its first field is the group id; for example, a
        // reply beginning "42;" gives gid "42".
        String gid = await("OnCreateGroupSuccessIMClient").split(";")[0];
        raise(ZEventMgr.IMClientMgr_AddUserByGroup, null, null, gid, "1");
        await("OnAddUserByGroupSuccessIMClient");
        // The group is checked under gid + "_1", for example "42_1", and no reply is awaited for
        // this event.
        raise(ZEventMgr.IMClientMgr_CheckGroup, null, null, gid + "_1");

        String dir = new File(System.getProperty("java.io.tmpdir"), "unity-voice").getPath();
        raise(ZEventMgr.IMClientMgr_startRecording, dir, "voice.pcm");
        await("OnRecordStartedIMClient");
        // The recorder runs for about 300 ms, so some audio is captured before the stop event.
        Thread.sleep(300);
        raise(ZEventMgr.IMClientMgr_stopRecording, null, null);
        // The message of the finish reply is passed on unchanged as the audio argument of
        // sendAudioMsg.
        String recorded = await("OnRecordFinishedIMClient");

        raise(ZEventMgr.IMClientMgr_initPlayer, "voice.pcm", null);
        raise(ZEventMgr.IMClientMgr_startPlay, null, null);
        await("OnRecordingPlayStartIMClient");
        raise(ZEventMgr.IMClientMgr_pausePlay, null, null);
        await("OnRecordingPlayPauseIMClient");
        raise(ZEventMgr.IMClientMgr_stopPlay, null, null);
        await("OnRecordingPlayStopIMClient");

        raise(ZEventMgr.IMClientMgr_sendAudioMsg, null, null, recorded, "1", "1", "0", gid);
        await("OnSendMessageSuccessIMClient");
        // The receive reply's message is taken as the seqID that identifies the message to
        // download.
        String seqID = await("OnReceiveMessageIMClient");
        raise(ZEventMgr.IMClientMgr_DownloadMsg, null, null, user, seqID, "1", "0", "voice-of-" + user);
        await("OnDownloadMsgIMClient");

        raise(ZEventMgr.IMClientMgr_RemoveUserByGroup, null, null, gid);
        // The activity is torn down in lifecycle order before the local server, if any, is
        // stopped.
        activity.pause().stop().destroy();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Wraps the first two values and the rest as a ZEvent, dispatches it, then idles the main
     * looper so anything posted during dispatch runs before the caller continues.
     */
    private static void raise(String type, Object arg, Object arg1, Object... args) {
        System.out.println("Unity raises " + type);
        ZEventCenter.dispatchEvent(new ZEvent(type, arg, arg1, args));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until Unity has been sent method, and returns the message. */
    private static String await(String method) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, which is about ten seconds plus idle time,
        // before failing. Each pass scans UnityPlayer.sent in order, where index 1 holds the
        // method and index 2 the message, so the earliest entry for a method is the one returned.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] call : UnityPlayer.sent) {
                if (call[1].equals(method)) {
                    return call[2];
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("Unity was never sent " + method);
    }
}
