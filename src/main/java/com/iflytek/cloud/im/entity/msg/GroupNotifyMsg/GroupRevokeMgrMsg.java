/*
 * Group notification naming an operator, adding one "operator" string to the group id that
 * GroupMsgContent reads and writes.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRevokeMgrMsg extends GroupMsgContent {
    private String operator;

    public GroupRevokeMgrMsg(JSONObject jsonObject) {
        super(jsonObject);
        // A missing key gives an empty string, not null.
        this.operator = jsonObject.optString("operator");
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String local2String() {
        // Extends the parent's JSON text with "operator"; a JSONException prints its trace and
        // yields null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("operator", operator);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return content;
    }

    public void setOperator(String value) {
        this.operator = value;
    }
}
