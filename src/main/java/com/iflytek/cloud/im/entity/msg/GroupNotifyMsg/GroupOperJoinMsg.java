/*
 * Group notification for a join request, adding an "applicant" string to the group id handled by
 * GroupMsgContent.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperJoinMsg extends GroupMsgContent {
    private String applicant;

    public GroupOperJoinMsg(JSONObject jsonObject) {
        super(jsonObject);
        // A missing key leaves an empty string, never null.
        this.applicant = jsonObject.optString("applicant");
    }

    public String getApplicant() {
        return applicant;
    }

    @Override
    public String local2String() {
        // Adds "applicant" to the parent's JSON text; on a JSONException it prints the trace and
        // returns null.
        JSONObject jsonObject = null;
        String content = null;

        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("applicant", applicant);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setApplicant(String value) {
        this.applicant = value;
    }
}
