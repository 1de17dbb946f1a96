/*
 * Group notification answering an invitation, carrying the invitee as a string and an int oper
 * code beside the inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperInviteRespMsg extends GroupMsgContent {

    private String invitee;
    private int oper;

    public GroupOperInviteRespMsg(JSONObject jsonObject) {
        super(jsonObject);
        this.invitee = jsonObject.optString("invitee");
        // oper becomes 0 when the key is absent or not numeric, and invitee becomes an empty
        // string when missing.
        this.oper = jsonObject.optInt("oper");
    }

    public String getInvitee() {
        return invitee;
    }

    public int getOper() {
        return oper;
    }

    @Override
    public String local2String() {
        // Adds "invitee" and "oper" under the names the constructor reads, so the output parses
        // back to the same values; a JSONException prints its trace and yields null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("invitee", invitee);
            jsonObject.put("oper", oper);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setInvitee(String value) {
        this.invitee = value;
    }

    public void setOper(int value) {
        this.oper = value;
    }
}
