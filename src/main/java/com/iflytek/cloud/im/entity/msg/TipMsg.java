/*
 * Message content for a tip, holding an int tipType and an extra content string, read from JSON in
 * one constructor and added to MessageContent's JSON text in local2String under the same keys.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class TipMsg extends MessageContent {
    private int tipType;
    private String exContent;

    public TipMsg() {

    }

    public TipMsg(JSONObject jsonObject) {
        super(jsonObject);
        // Missing keys give tipType 0 and an empty exContent.
        setTipType(jsonObject.optInt("tipType"));
        setExContent(jsonObject.optString("exContent"));
    }

    public String getExContent() {
        return exContent;
    }

    public int getTipType() {
        return tipType;
    }

    @Override
    public String local2String() {
        // Starts from an empty object, so if parsing the parent's text fails, the still-empty
        // object is serialized as "{}" rather than null; if a later put fails, the keys added so
        // far are kept.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject = new JSONObject(super.local2String());
            jsonObject.put("tipType", getTipType());
            jsonObject.put("exContent", getExContent());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void setExContent(String exContent) {
        this.exContent = exContent;
    }

    public void setTipType(int tipType) {
        this.tipType = tipType;
    }
}
