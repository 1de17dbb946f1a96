/*
 * Group notification for an invitation, adding an "inviter" string to the group id handled by
 * GroupMsgContent.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperInviteMsg extends GroupMsgContent {
    private String inviter;

    public GroupOperInviteMsg(JSONObject jsonObject) {
        super(jsonObject);
        // A missing "inviter" key leaves an empty string rather than null.
        this.inviter = jsonObject.optString("inviter");
    }

    public String getInviter() {
        return inviter;
    }

    @Override
    public String local2String() {
        // Adds "inviter" to the parent's JSON text; on a JSONException it prints the trace and
        // returns null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("inviter", inviter);
            content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    public void setInviter(String value) {
        this.inviter = value;
    }
}
