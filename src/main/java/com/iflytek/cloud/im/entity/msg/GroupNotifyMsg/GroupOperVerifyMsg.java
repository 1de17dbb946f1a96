/*
 * Group notification that pairs an inviter with an invitee, both strings, on top of the inherited
 * group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperVerifyMsg extends GroupMsgContent {
    private String inviter;
    private String invitee;

    public GroupOperVerifyMsg(JSONObject jsonObject) {
        super(jsonObject);
        this.inviter = jsonObject.optString("inviter");
        // Each absent key leaves an empty string through optString.
        this.invitee = jsonObject.optString("invitee");
    }

    public String getInvitee() {
        return invitee;
    }

    public String getInviter() {
        return inviter;
    }

    @Override
    public String local2String() {
        // Adds "inviter" and "invitee" under the names the constructor reads, so the text
        // round-trips through the JSON constructor; a JSONException prints its trace and null is
        // returned.
        JSONObject jsonObject = null;
        String content = null;

        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("inviter", inviter);
            jsonObject.put("invitee", invitee);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setInvitee(String value) {
        this.invitee = value;
    }

    public void setInviter(String value) {
        this.inviter = value;
    }
}
