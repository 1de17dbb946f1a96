package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group notification for a removal, holding who removed (kicker) and who was removed (kicked)
 * beside the inherited group id.
 */
public class GroupNotifyKickMsg extends GroupMsgContent {
    private String kicker;
    private String kicked;

    public GroupNotifyKickMsg(JSONObject jsonObject) {
        super(jsonObject);
        // Both values fall back to an empty string when their key is missing.
        this.kicker = jsonObject.optString("kicker");
        this.kicked = jsonObject.optString("kicked");
    }

    public String getKicked() {
        return kicked;
    }

    public String getKicker() {
        return kicker;
    }

    @Override
    public String local2String() {
        // Extends the parent's JSON text with "kicker" and "kicked", the same names the
        // constructor reads back; on a JSONException the trace is printed and null is returned.
        JSONObject jsonObject = null;
        String content = null;

        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("kicker", kicker);
            jsonObject.put("kicked", kicked);
            content = jsonObject.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    public void setKicked(String value) {
        this.kicked = value;
    }

    public void setKicker(String value) {
        this.kicker = value;
    }
}
