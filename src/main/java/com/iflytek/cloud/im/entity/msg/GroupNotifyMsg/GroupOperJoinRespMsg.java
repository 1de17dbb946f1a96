/*
 * Group notification answering a join request, carrying an identifier string and an int oper code
 * beside the inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOperJoinRespMsg extends GroupMsgContent {
    private String identifier;
    private int oper;

    public GroupOperJoinRespMsg(JSONObject jsonObject) {
        super(jsonObject);
        // Missing keys give an empty identifier and an oper of 0.
        this.identifier = jsonObject.optString("identifier");
        this.oper = jsonObject.optInt("oper");
    }

    /**
     * Returns the value read from "identifier"; setIdentifier is its setter.
     */
    public String getApplicant() {
        return identifier;
    }

    public int getOper() {
        return oper;
    }

    @Override
    public String local2String() {
        // Writes "identifier" and "oper", the same keys the constructor reads, onto the parent's
        // JSON text; a JSONException prints its trace and returns null.
        JSONObject jsonObject = null;
        String content = null;

        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("identifier", identifier);
            jsonObject.put("oper", oper);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return content;
    }

    public void setIdentifier(String value) {
        this.identifier = value;
    }

    public void setOper(int value) {
        this.oper = value;
    }
}
