/*
 * Group notification carrying an int oper code and a text stored under the "msg" key, on top of
 * the inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupRspMsg extends GroupMsgContent {
    private int oper;
    private String msg;

    public GroupRspMsg(JSONObject jsonObject) {
        super(jsonObject);
        this.oper = jsonObject.optInt("oper");
        // Missing keys give oper 0 and an empty msg string.
        this.msg = jsonObject.optString("msg");
    }

    public int getOper() {
        return oper;
    }

    /**
     * Returns the value read from "msg"; setgMsg is its setter.
     */
    public String getgMsg() {
        return msg;
    }

    @Override
    public String local2String() {
        // Writes "oper" and "msg", the keys the constructor reads, onto the parent's JSON text; on
        // a JSONException it prints the trace and returns null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("oper", oper);
            jsonObject.put("msg", msg);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return content;
    }

    public void setOper(int value) {
        this.oper = value;
    }

    public void setgMsg(String value) {
        this.msg = value;
    }
}
