package com.iflytek.cloud.im.core.entity;

import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.entity.protocol.HttpRequest;
import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.entity.msg.ImMessage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the frames sent on the push connection (HTTP/1.1 messages with a Content-Length) and the
 * JSON bodies of the server's API calls.
 */
public class RequestBuilder {

    private static HttpRequest frame(String path, String body) {
        HttpRequest request = HttpRequest.post(path, body);
        try {
            request.addHeader("Content-Length", String.valueOf(body.getBytes("UTF-8").length));
        } catch (UnsupportedEncodingException e) {
            LogDebug.e("RequestBuilder", "frame | UTF-8 unsupported", e);
        }
        return request;
    }

    private static HttpRequest frame(String path, JSONObject body) {
        return frame(path, body.toString());
    }

    private static JSONObject user() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", ClientCommonMembers.getUserId());
        } catch (JSONException e) {
            // a string value never fails
        }
        return json;
    }

    /**
     * Binds the connection to the current user and its token.
     */
    public static HttpMessage buildDeviceLoginRequest() {
        JSONObject json = user();
        try {
            json.put("token", ClientCommonMembers.appKey);
        } catch (JSONException e) {
            // a string value never fails
        }
        return frame("/im/v1/login", json);
    }

    public static HttpMessage buildDeviceLogoutRequest() {
        return frame("/im/v1/logout", user());
    }

    public static HttpMessage buildMsgAckRequest(long syncId, String uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("syncId", syncId);
        } catch (JSONException e) {
            // plain values never fail
        }
        return frame("/im/v1/ack", json);
    }

    public static HttpRequest buildMessageRequest(ImMessage message) {
        return frame("/im/v1/msg", message.format2Json().toString());
    }

    /**
     * Body of an API call: {"cmd":cmd,"uid":current user, params...}.
     */
    public static String buildApiRequest(String cmd, Map<String, ?> params) throws JSONException {
        JSONObject json = user();
        json.put("cmd", cmd);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            }
        }
        return json.toString();
    }

    /**
     * Tells the server that a message of serviceType/cmd reached the wrong user (sendee).
     */
    public static String buildSystemNotifyRequest(String sendee, int serviceType, int cmd, int status) {
        JSONObject json = user();
        try {
            json.put("cmd", "systemNotify");
            json.put("sendee", sendee);
            json.put("serviceType", serviceType);
            json.put("msgCmd", cmd);
            json.put("status", status);
        } catch (JSONException e) {
            // plain values never fail
        }
        return json.toString();
    }
}
