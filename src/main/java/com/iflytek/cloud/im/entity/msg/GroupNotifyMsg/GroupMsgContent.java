/*
 * Base for the group notification payloads: the JSON constructor reads the group id, and
 * local2String layers "gid" onto the JSON text that MessageContent produces. The two ints, a group
 * message type and a handle status, change only through their setters, because neither constructor
 * nor local2String touches them. Subclasses call super(jsonObject) first and build their own
 * local2String by parsing this one's output.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import com.iflytek.cloud.im.entity.msg.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMsgContent extends MessageContent {

    private String gid;
    private int gMsgType;
    private int handleStatus;

    /**
     * Leaves gid null and both ints at 0.
     */
    public GroupMsgContent() {

    }

    public GroupMsgContent(JSONObject jsonObject) {
        super(jsonObject);
        setGid(jsonObject.optString("gid"));
    }

    public String getGid() {
        return this.gid;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public int getgMsgType() {
        return gMsgType;
    }

    @Override
    public String local2String() {
        // Reparses the parent's string, adds "gid" and re-serializes; a failed parse or put prints
        // the trace and returns null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("gid", getGid());
            content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    public void setGid(String value) {
        this.gid = value;
    }

    public void setHandleStatus(int handleStatus) {
        this.handleStatus = handleStatus;
    }

    public void setgMsgType(int gMsgType) {
        this.gMsgType = gMsgType;
    }
}
