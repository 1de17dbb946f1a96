/*
 * Group notification carrying one int verifyType on top of the inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperInviteVerifyRespMsg extends GroupMsgContent {

    private int verifyType;

    public GroupOperInviteVerifyRespMsg(JSONObject jsonObject) {
        super(jsonObject);
        // optInt yields 0 when "verifyType" is missing or not a number, so 0 is also the value for
        // an absent key.
        this.verifyType = jsonObject.optInt("verifyType");
    }

    public int getVerifyType() {
        return this.verifyType;
    }

    @Override
    public String local2String() {
        // Adds "verifyType" to the parent's JSON text; a JSONException prints the trace and null
        // is returned.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("verifyType", verifyType);
            content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    public void setVerifyType(int value) {
        this.verifyType = value;
    }
}
