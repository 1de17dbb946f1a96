/*
 * Group notification about a manager change, carrying the affected manager as a string and an int
 * type code beside the inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupOpMgrMsg extends GroupMsgContent {

    private String modifyManager;
    private int type;

    public GroupOpMgrMsg(JSONObject jsonObject) {
        super(jsonObject);
        this.modifyManager = jsonObject.optString("modifyManager");
        // optInt returns 0 when "type" is absent or not numeric; type is set only here, as this
        // class defines no setter for it.
        this.type = jsonObject.optInt("type");
    }

    public String getModifyManager() {
        return modifyManager;
    }

    public int getType() {
        return type;
    }

    @Override
    public String local2String() {
        // Adds "modifyManager" and "type" to the parent's JSON text; a JSONException prints its
        // trace and null is returned.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("modifyManager", modifyManager);
            jsonObject.put("type", type);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setModifyManager(String value) {
        this.modifyManager = value;
    }
}
