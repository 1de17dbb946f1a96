/*
 * Group notification about an ownership change, carrying the previous and the new owner as strings
 * on top of the inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNewOwnerNotifyMsg extends GroupMsgContent {
    private String oldOwner;
    private String newOwner;

    public GroupNewOwnerNotifyMsg(JSONObject jsonObject) {
        super(jsonObject);
        // Either key, when absent, becomes an empty string through optString.
        this.oldOwner = jsonObject.optString("oldOwner");
        this.newOwner = jsonObject.optString("newOwner");
    }

    public String getNewOwner() {
        return newOwner;
    }

    public String getOldOwner() {
        return oldOwner;
    }

    @Override
    public String local2String() {
        // Adds "oldOwner" and "newOwner" under the same key names the constructor reads, so the
        // serialized text can be parsed back into an equal message; a JSONException prints its
        // trace and yields null.
        JSONObject jsonObject = null;
        String content = null;
        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("oldOwner", oldOwner);
            jsonObject.put("newOwner", newOwner);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setNewOwner(String value) {
        this.newOwner = value;
    }

    public void setOldOwner(String value) {
        this.oldOwner = value;
    }
}
