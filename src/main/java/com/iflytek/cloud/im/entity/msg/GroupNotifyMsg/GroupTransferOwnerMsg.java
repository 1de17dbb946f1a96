/*
 * Group notification carrying only the previous owner as an "oldOwner" string, beside the
 * inherited group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTransferOwnerMsg extends GroupMsgContent {
    private String oldOwner;

    public GroupTransferOwnerMsg(JSONObject jsonObject) {
        super(jsonObject);
        // An absent key leaves an empty string through optString.
        this.oldOwner = jsonObject.optString("oldOwner");
    }

    public String getOldOwner() {
        return oldOwner;
    }

    @Override
    public String local2String() {
        // Adds "oldOwner" to the parent's JSON text; a JSONException prints the trace and null is
        // returned.
        JSONObject jsonObject = null;
        String content = null;

        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("oldOwner", oldOwner);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setOldOwner(String value) {
        this.oldOwner = value;
    }
}
