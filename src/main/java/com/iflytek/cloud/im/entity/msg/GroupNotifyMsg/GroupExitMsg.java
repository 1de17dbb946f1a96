/*
 * Carries a group notification naming the member who left, adding an "exitMember" string to the
 * group id that GroupMsgContent handles.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupExitMsg extends GroupMsgContent {
    private String exitMember;

    public GroupExitMsg(JSONObject jsonObject) {
        super(jsonObject);
        // An absent key leaves an empty string here, since optString never returns null for a
        // missing name.
        this.exitMember = jsonObject.optString("exitMember");
    }

    public String getExitMember() {
        return exitMember;
    }

    @Override
    public String local2String() {
        // Builds on the parent's JSON text and adds "exitMember"; a JSONException prints its trace
        // and the method returns null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("exitMember", exitMember);
            content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }

    public void setExitMember(String value) {
        this.exitMember = value;
    }
}
