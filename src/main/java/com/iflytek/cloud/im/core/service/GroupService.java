/*
 * Facade over the session, messaging, group API, downloads and audio. Construction sets up
 * Preferences, MsgHandler, ImClient (which routes each arriving packet to MsgHandler),
 * FileConstant and the downloader, and starts NetWorkStateMonitor. Group and sync calls go through
 * call, which posts a RequestBuilder body on a new thread and passes the answer to a
 * ResponseParser. Results reach callbacks through ClientCommonMembers.notifyResult and
 * notifyError. Outgoing messages are stored locally before ImClient sends them. Recording and
 * playback both resolve file names against audioPath, which setAudioPath sets.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;
import android.content.Intent;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.constant.FileConstant;
import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.exception.HttpException;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.core.util.net.HttpClient;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteMsg;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.PostRltVoice;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.listener.SyncListener;
import com.iflytek.cloud.im.record.AudioPlayer;
import com.iflytek.cloud.im.record.PcmRecorder;
import com.iflytek.cloud.im.utils.ParseMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything IMClient forwards: the session, sending and receipts through ImClient, group calls to
 * the server's /im/v1/api over HttpClient.post, downloads through FileDownloader, recording and
 * playback. Server results are delivered on the main thread.
 */
public class GroupService {
    private static final String TAG = "GroupService";
    /**
     * Every PcmRecorder this class creates records at 16000 Hz.
     */
    private static final int SAMPLE_RATE = 16000;

    private Context context;
    private FileDownloader downloader;
    /**
     * Directory for recordings and played files; until setAudioPath runs it is null, so a path
     * becomes "null" + separator + name.
     */
    private String audioPath;
    /**
     * Latest recorder: each startRecording replaces it, and stopRecord acts only on the latest
     * one.
     */
    private PcmRecorder recorder;
    /**
     * Current player; initPlayer stops the previous one before replacing it.
     */
    private AudioPlayer player;

    /**
     * Turns a successful server answer ({"ret":0,...}) into the callback's result.
     */
    private interface ResponseParser<T> {
        /**
         * Runs on call's worker thread, and a JSONException thrown here reaches the callback as
         * ERROR_PARAMETER.
         */
        T parse(JSONObject response) throws JSONException;
    }

    public GroupService(Context context) {
        this.context = context;
        Preferences.init(context);
        // MsgHandler is initialised before ImClient because the handler given to ImClient calls
        // MsgHandler.getInstance() for every arriving packet.
        MsgHandler.init(context);
        ImClient.init(context, new PacketHandler() {
            @Override
            public void onArrived(HttpMessage packet) {
                // Every packet ImClient reports as arrived goes straight to MsgHandler, while
                // processPacket keeps PacketHandler's no-op.
                MsgHandler.getInstance().onMsgArrived(packet);
            }
        });
        FileConstant.init(context);
        downloader = new FileDownloader(context);
        context.startService(new Intent(context, NetWorkStateMonitor.class));
    }

    public void login(User user, boolean relogin, String jsession, final ResultCallback<String> callback) {
        // The uid and the jsession are stored globally before connecting; RequestBuilder later
        // reads them as "uid" and as the login frame's "token".
        ClientCommonMembers.userId = user.getUid();
        ClientCommonMembers.appKey = jsession;
        ImClient.getInstance().setUid(user.getUid());
        ImClient.getInstance().login(new ResultCallback<String>() {
            @Override
            public void onSuccess(String uid) {
                // The server binds the connection to the user before anything else is sent on it.
                ImClient.getInstance().deviceLogin();
                if (callback != null) {
                    callback.onSuccess(uid);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void logout(ResultCallback<String> callback, boolean isSaveCon) {
        ImClient.getInstance().logout(callback);
    }

    public void disconnect() {
        ImClient.getInstance().disconnect();
    }

    public void sendMessage(MessageContent msgContent, long timeout, SendMessageCallback<String> callback) {
        // The callback is registered in sendCallbacks under the message's cMsgID; a null callback
        // is not registered but is still passed on to send.
        if (callback != null) {
            ClientCommonMembers.sendCallbacks.put(msgContent.getCMsgID(), callback);
        }
        // State 1 and read flag 1 are set and the message is saved before send, so it is in the
        // local store even when formatting fails there.
        msgContent.setSendTime(System.currentTimeMillis());
        msgContent.setState(1);
        msgContent.setHasRead(1);
        ImDatabaseService.getInstance().saveMessage(msgContent);
        send(msgContent, 1, timeout, callback);
    }

    public void sendReadReceipt(MessageContent msgContent, long timeout) {
        // The receipt goes back to the original sender under a fresh random cMsgID with the
        // original seqID; it is sent as cmd 3 with no callback and is not saved locally.
        MessageContent receipt = new MessageContent();
        receipt.setSender(ClientCommonMembers.getUserId());
        receipt.setReceiver(msgContent.getSender());
        receipt.setRecvType(msgContent.getRecvType());
        receipt.setcMsgID(UUID.randomUUID().toString());
        receipt.setSeqID(msgContent.getSeqID());
        send(receipt, 3, timeout, null);
    }

    /**
     * Wraps content as an ImMessage with version "1.0", serviceType 1, device type 1, the app id
     * and the given cmd (1 for messages, 3 for receipts), carrying the content's formatted JSON as
     * a string.
     */
    private void send(MessageContent content, int cmd, long timeout, SendMessageCallback<String> callback) {
        ImMessage message = new ImMessage();
        message.setVersion("1.0");
        message.setServiceType(1);
        message.setCmd(cmd);
        message.setAppid(ClientCommonMembers.appId);
        message.setDeviceType(1);
        try {
            message.setContent(content.generateFormatMsg().toString());
        } catch (JSONException e) {
            // If the content cannot be formatted, the callback gets ERROR_PARAMETER with the
            // cMsgID, and nothing is queued or sent.
            ClientCommonMembers.notifySendFailure(callback, IMClientError.ERROR_PARAMETER, content.getCMsgID());
            return;
        }
        // The message is added to pendingMessages, then its frame is built and handed to ImClient
        // together with the timeout, the original content and the callback.
        ClientCommonMembers.pendingMessages.add(message);
        ImClient.getInstance().sendMessage(message, RequestBuilder.buildMessageRequest(message), timeout, content, callback);
    }

    /**
     * Posts the call on a worker thread. A non-zero ret is passed to onError as it is; a failed
     * request gives ERROR_NETWORK and an unreadable answer ERROR_PARAMETER.
     */
    private <T> void call(final String cmd, final Map<String, ?> params, final ResultCallback<T> callback,
            final ResponseParser<T> parser) {
        // Every call starts its own thread, and nothing orders concurrent calls, so their
        // callbacks may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is {"cmd":cmd,"uid":current user} plus params; an answer without
                    // "ret" makes getInt throw JSONException, which becomes ERROR_PARAMETER.
                    JSONObject response = new JSONObject(HttpClient.post(RequestBuilder.buildApiRequest(cmd, params)));
                    int ret = response.getInt("ret");
                    if (ret != 0) {
                        // Server codes pass through untouched, so onError can receive values other
                        // than IMClientError's 2000x codes.
                        ClientCommonMembers.notifyError(callback, ret);
                    } else {
                        ClientCommonMembers.notifyResult(callback, parser.parse(response));
                    }
                } catch (HttpException e) {
                    LogDebug.e(TAG, cmd + " failed", e);
                    ClientCommonMembers.notifyError(callback, IMClientError.ERROR_NETWORK);
                } catch (JSONException e) {
                    LogDebug.e(TAG, cmd + " answer unreadable", e);
                    ClientCommonMembers.notifyError(callback, IMClientError.ERROR_PARAMETER);
                }
            }
        }).start();
    }

    /**
     * Answers with the gid of the call; a group left or dismissed leaves the local store too.
     */
    private void groupCall(String cmd, final Map<String, ?> params, ResultCallback<String> callback,
            final boolean dropLocal) {
        call(cmd, params, callback, new ResponseParser<String>() {
            @Override
            public String parse(JSONObject response) {
                // String.valueOf turns a missing gid into the string "null", which would then be
                // deleted and echoed.
                String gid = String.valueOf(params.get("gid"));
                // Only removeGroup and exitGroup pass dropLocal, and the local copy goes only
                // after the server answers ret 0.
                if (dropLocal) {
                    ImDatabaseService.getInstance().deleteGroup(gid);
                }
                // The answer's gid wins when present; otherwise the request's is echoed, so
                // request gid "42" with no gid in the answer gives "42".
                return response.optString("gid", gid);
            }
        });
    }

    /** The groups an answer lists; save keeps them in the local store too. */
    private List<Group> groups(JSONArray array, boolean save) throws JSONException {
        List<Group> groups = new ArrayList<Group>();
        // A null array, from an answer without "groups", yields an empty list rather than an
        // error.
        for (int i = 0; array != null && i < array.length(); i++) {
            Group group = new Group(array.getJSONObject(i));
            // groupList saves each group locally; searchGroup only returns them.
            if (save) {
                ImDatabaseService.getInstance().saveGroup(group);
            }
            groups.add(group);
        }
        return groups;
    }

    public void getGroupInfo(Map<String, String> groupId, ResultCallback<Group> callback) {
        call("groupInfo", groupId, callback, new ResponseParser<Group>() {
            @Override
            public Group parse(JSONObject response) {
                // The whole answer is read as the group's JSON and saved locally before the
                // callback receives it.
                Group group = new Group(response);
                ImDatabaseService.getInstance().saveGroup(group);
                return group;
            }
        });
    }

    public void getGroupList(ResultCallback<List<Group>> callback) {
        call("groupList", null, callback, new ResponseParser<List<Group>>() {
            @Override
            public List<Group> parse(JSONObject response) throws JSONException {
                return groups(response.optJSONArray("groups"), true);
            }
        });
    }

    public void searchGroup(String keywords, ResultCallback<List<Group>> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("keywords", keywords);
        call("searchGroup", params, callback, new ResponseParser<List<Group>>() {
            @Override
            public List<Group> parse(JSONObject response) throws JSONException {
                return groups(response.optJSONArray("groups"), false);
            }
        });
    }

    public void createGroup(Map<String, String> groupInfo, ResultCallback<String> callback) {
        call("createGroup", groupInfo, callback, new ResponseParser<String>() {
            @Override
            public String parse(JSONObject response) {
                // The answer is saved as the new group, and its "gid" is returned, or "" when the
                // answer has none.
                ImDatabaseService.getInstance().saveGroup(new Group(response));
                return response.optString("gid");
            }
        });
    }

    public void joinToGroup(Map<String, String> joinInfo, ResultCallback<String> callback) {
        groupCall("joinGroup", joinInfo, callback, false);
    }

    public void removeGroup(Map<String, String> delGroupInfo, ResultCallback<String> callback) {
        groupCall("removeGroup", delGroupInfo, callback, true);
    }

    public void exitFromGroup(Map<String, String> exitGroupInfo, ResultCallback<String> callback) {
        groupCall("exitGroup", exitGroupInfo, callback, true);
    }

    public void addMemToGroup(Map<String, String> addMemInfo, ResultCallback<String> callback) {
        groupCall("addMembers", addMemInfo, callback, false);
    }

    public void kickGroupers(Map<String, String> kickInfo, ResultCallback<String> callback) {
        groupCall("kickMembers", kickInfo, callback, false);
    }

    public void transferOwner(Map<String, String> info, ResultCallback<String> callback) {
        groupCall("transferOwner", info, callback, false);
    }

    public void appointManager(Map<String, Object> info, ResultCallback<String> callback) {
        groupCall("appointManager", info, callback, false);
    }

    public void removeManager(Map<String, Object> info, ResultCallback<String> callback) {
        groupCall("removeManager", info, callback, false);
    }

    /**
     * Accepts or rejects the request a group notice carries, then marks the notice handled (1) or
     * ignored (2).
     */
    public void handleRequest(final GroupMsgContent msgContent, final boolean agree, ResultCallback<String> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gid", msgContent.getGid());
        // oper is 1 to agree and 2 to reject; for an invitation the inviter is sent as well.
        params.put("oper", agree ? 1 : 2);
        if (msgContent instanceof GroupOperInviteMsg) {
            params.put("inviter", ((GroupOperInviteMsg) msgContent).getInviter());
        }
        call("handleRequest", params, callback, new ResponseParser<String>() {
            @Override
            public String parse(JSONObject response) {
                // The notice's status changes only after the server accepts, using the same 1 and
                // 2 values as oper.
                ImDatabaseService.getInstance().updateGroupMsgHandleStatus(msgContent.getCMsgID(), agree ? 1 : 2);
                return msgContent.getGid();
            }
        });
    }

    /**
     * Fetches the messages above the last seqID held and stores the new ones as received.
     */
    public void syncAllMsgs(final SyncListener listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The locally kept seqID is the starting point of the request.
        params.put("seqID", ImDatabaseService.getInstance().getUserSeqId());
        // The listener is adapted to a ResultCallback, so call's count or error reaches it; a null
        // listener is tolerated.
        call("sync", params, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                if (listener != null) {
                    listener.onSuccess(count);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        }, new ResponseParser<Integer>() {
            @Override
            public Integer parse(JSONObject response) throws JSONException {
                JSONArray msgs = response.optJSONArray("msgs");
                int count = 0;
                // For example, three entries with one already held give a count of 2.
                for (int i = 0; msgs != null && i < msgs.length(); i++) {
                    CommonMsgContent content = ParseMsg.parse2CommonContent(msgs.getJSONObject(i).toString());
                    // A message already held keeps its read state and is not counted again.
                    if (ImDatabaseService.getInstance().getMessage(content.getCMsgID()) != null) {
                        continue;
                    }
                    count++;
                    // State 2 marks the user's own messages and 3 marks those from others.
                    content.setState(content.getSender().equals(ClientCommonMembers.getUserId()) ? 2 : 3);
                    ImDatabaseService.getInstance().saveMessage(content);
                    // Each new message also updates the kept seqID through saveSeqId.
                    ImDatabaseService.getInstance().saveSeqId(content, false);
                }
                return count;
            }
        });
    }

    /**
     * Downloads the file a message body names. Without bodyMode the voice post-processing result
     * is taken instead when the message carries one.
     */
    public void downloadFile(CommonMsgContent msg, boolean bodyMode, ResultCallback callback) {
        String fid = null;
        try {
            // Body mode skips the post-processing result; otherwise its fid is used when it is
            // non-empty.
            PostRltVoice voice = bodyMode ? null : ParseMsg.parse2PostVoiceRlt(msg);
            if (voice != null) {
                fid = voice.getPostRlt_fid();
            }
            if (fid == null || fid.length() == 0) {
                // Falls back to the body's "fid"; a body that is not JSON is logged and leaves fid
                // unset.
                fid = new JSONObject(msg.getMsgBody()).optString("fid");
            }
        } catch (Exception e) {
            LogDebug.e(TAG, "downloadFile | no file in message", e);
        }
        // When neither source gives a fid, including an unreadable message, the callback gets
        // ERROR_PARAMETER and no download starts.
        if (fid == null || fid.length() == 0) {
            ClientCommonMembers.notifyError(callback, IMClientError.ERROR_PARAMETER);
            return;
        }
        // The message types of attachments are FileDownloader's content types: 1 image, 2 audio, 3 video.
        downloader.download(msg.getMsgType(), fid, callback);
    }

    public void setAudioPath(String audioFilePath) {
        this.audioPath = audioFilePath;
        // mkdirs creates the directory and any missing parents, and leaves an existing one as it
        // is.
        new File(audioFilePath).mkdirs();
    }

    public void startRecording(String name, PcmRecorder.PcmRecordListener listener) {
        // Each call builds a fresh recorder for audioPath/name; for example, directory
        // "unity-voice" under the temp dir plus "voice.pcm" gives that directory's voice.pcm.
        recorder = new PcmRecorder(SAMPLE_RATE, audioPath + File.separator + name);
        recorder.startRecording(listener);
    }

    public void stopRecord() {
        // Without an earlier startRecording this does nothing.
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    public void initPlayer(String name, AudioPlayer.PlayerListener listener) {
        // The previous player is stopped before a new one is created for audioPath/name.
        if (player != null) {
            player.stop();
        }
        player = new AudioPlayer(audioPath + File.separator + name, listener);
    }

    public void startPlay() {
        // startPlay, pausePlay and stopPlay act on the player from the latest initPlayer and do
        // nothing before one exists.
        if (player != null) {
            player.play();
        }
    }

    public void pausePlay() {
        if (player != null) {
            player.pause();
        }
    }

    public void stopPlay() {
        if (player != null) {
            player.stop();
        }
    }
}
