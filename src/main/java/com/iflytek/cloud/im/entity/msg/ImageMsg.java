/*
 * Attachment body with a text value, read from "text" and written back under that key by
 * processExtend.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMsg extends AttachmentMsg {

	private String text;

	public ImageMsg(JSONObject json) throws JSONException {
		super(json);
		text = json.optString("text");
	}

	@Override
	public JSONObject generateFormatMsgContent() throws JSONException {
		JSONObject json = super.generateFormatMsgContent();
		// The superclass call has already run processExtend, so this second call puts the same
		// "text" value again and the output does not change.
		processExtend(json);
		return json;
	}

	public String getText() {
		return text;
	}

	@Override
	protected void processExtend(JSONObject json) throws JSONException {
		json.put("text", getText());
	}

}
