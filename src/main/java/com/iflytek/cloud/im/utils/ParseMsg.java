package com.iflytek.cloud.im.utils;

import android.text.TextUtils;

import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.AudioMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupAppointMgrMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupExitMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupNewOwnerNotifyMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupNotifyKickMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOpMgrMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteRespMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperInviteVerifyRespMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperJoinMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperJoinRespMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupOperVerifyMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupRemoveGroupMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupRevokeMgrMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupRspMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupTransferOwnerMsg;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.ImageMsg;
import com.iflytek.cloud.im.entity.msg.OtherSideReadedNotifyMsg;
import com.iflytek.cloud.im.entity.msg.PostRlt;
import com.iflytek.cloud.im.entity.msg.PostRltText;
import com.iflytek.cloud.im.entity.msg.PostRltVoice;
import com.iflytek.cloud.im.entity.msg.ReadedReceiptMsg;
import com.iflytek.cloud.im.entity.msg.SystemMsgContent;
import com.iflytek.cloud.im.entity.msg.TextMsg;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.entity.msg.VideoMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON text (a push frame body, a message content or a stored row) into message entities.
 */
public class ParseMsg {
    private static final String TAG = "ParseMsg";

    private ParseMsg() {
    }

    /**
     * A push frame body ({"version","serviceType","cmd","appid","content":{..},"deviceType"}) as an
     * ImMessage; its content is kept as JSON text.
     *
     * @throws JSONException when the text is not a JSON object or "content" is not an object
     */
    public static ImMessage parse2MsgFromJson(String json) throws JSONException {
        JSONObject obj = toJson(json);
        if (obj.has("content") && obj.optJSONObject("content") == null) {
            throw new JSONException("content is not a JSON object");
        }
        ImMessage message = new ImMessage();
        message.getMessageObject(obj);
        return message;
    }

    /**
     * A chat message content (or a stored one) as a CommonMsgContent.
     */
    public static CommonMsgContent parse2CommonContent(String json) throws JSONException {
        return new CommonMsgContent(toJson(json));
    }

    /**
     * A server ACK content. Returns null (logged) when the text is not JSON or lacks "status".
     */
    public static ACKMsg parse2Ack(String json) {
        try {
            return new ACKMsg(toJson(json));
        } catch (JSONException e) {
            LogDebug.e(TAG, "parse2Ack failed: " + json, e);
            return null;
        }
    }

    public static ReadedReceiptMsg parse2ReadedReceiptMsg(String json) throws JSONException {
        return new ReadedReceiptMsg(toJson(json));
    }

    public static OtherSideReadedNotifyMsg parse2OtherSideReadedNotifyMsg(String json) throws JSONException {
        return new OtherSideReadedNotifyMsg(toJson(json));
    }

    public static TipMsg parse2TipMsg(String json) throws JSONException {
        return new TipMsg(toJson(json));
    }

    public static SystemMsgContent parse2SystemMsgContent(String json) throws JSONException {
        return new SystemMsgContent(toJson(json));
    }

    /**
     * A group notice content as the class its gMsgType names (1 invite ... 15 reply, any other
     * type the plain GroupMsgContent). Returns null when the text is not a JSON object.
     */
    public static GroupMsgContent parse2GroupMsgContent(String json, int gMsgType) {
        JSONObject obj;
        try {
            obj = toJson(json);
        } catch (JSONException e) {
            LogDebug.e(TAG, "parse2GroupMsgContent failed, gMsgType " + gMsgType + ": " + json);
            return null;
        }
        switch (gMsgType) {
        case 1:
            return new GroupOperInviteMsg(obj);
        case 2:
            return new GroupOperInviteRespMsg(obj);
        case 3:
            return new GroupOperInviteVerifyRespMsg(obj);
        case 4:
            return new GroupOperJoinMsg(obj);
        case 5:
            return new GroupOperJoinRespMsg(obj);
        case 6:
            return new GroupOperVerifyMsg(obj);
        case 7:
            return new GroupExitMsg(obj);
        case 8:
            return new GroupNotifyKickMsg(obj);
        case 9:
            return new GroupRemoveGroupMsg(obj);
        case 10:
            return new GroupTransferOwnerMsg(obj);
        case 11:
            return new GroupNewOwnerNotifyMsg(obj);
        case 12:
            return new GroupAppointMgrMsg(obj);
        case 13:
            return new GroupRevokeMgrMsg(obj);
        case 14:
            return new GroupOpMgrMsg(obj);
        case 15:
            return new GroupRspMsg(obj);
        default:
            return new GroupMsgContent(obj);
        }
    }

    /**
     * The message body as a TextMsg.
     *
     * @throws JSONException when the message has no body, or it is not JSON or lacks "text"
     */
    public static TextMsg parse2TextMsg(CommonMsgContent content) throws JSONException {
        return new TextMsg(body(content));
    }

    /**
     * The message body as an ImageMsg.
     *
     * @throws JSONException when the message has no body or it is not JSON
     */
    public static ImageMsg parse2ImageMsg(CommonMsgContent content) throws JSONException {
        return new ImageMsg(body(content));
    }

    /**
     * The message body as an AudioMsg.
     *
     * @throws JSONException when the message has no body or it is not JSON
     */
    public static AudioMsg parse2AudioMsg(CommonMsgContent content) throws JSONException {
        return new AudioMsg(body(content));
    }

    /**
     * The message body as a VideoMsg.
     *
     * @throws JSONException when the message has no body or it is not JSON
     */
    public static VideoMsg parse2VideoMsg(CommonMsgContent content) throws JSONException {
        return new VideoMsg(body(content));
    }

    /**
     * The voice post-processing result, or null when the message carries none.
     *
     * @throws JSONException when the result is not JSON
     */
    public static PostRltVoice parse2PostVoiceRlt(CommonMsgContent content) throws JSONException {
        return postRlt(content, new PostRltVoice());
    }

    /**
     * The text post-processing (semantic) result, or null when the message carries none.
     *
     * @throws JSONException when the result is not JSON
     */
    public static PostRltText parse2PostTextRlt(CommonMsgContent content) throws JSONException {
        return postRlt(content, new PostRltText());
    }

    /** Fills rlt from the message's post-processing result; null when it carries none. */
    private static <T extends PostRlt> T postRlt(CommonMsgContent content, T rlt) throws JSONException {
        if (TextUtils.isEmpty(content.getPostRlt())) {
            return null;
        }
        rlt.parseJson(toJson(content.getPostRlt()));
        return rlt;
    }

    private static JSONObject body(CommonMsgContent content) throws JSONException {
        if (content.getMsgBody() == null) {
            throw new JSONException("message has no body");
        }
        return toJson(content.getMsgBody());
    }

    /**
     * Null text is a JSONException too (JSONObject(String) would throw NullPointerException).
     */
    private static JSONObject toJson(String json) throws JSONException {
        if (json == null) {
            throw new JSONException("null JSON text");
        }
        return new JSONObject(json);
    }
}
