/*
 * Post-processing result that holds one text value, parsed from and written to the key "text";
 * toString returns that JSON, or null if building it fails.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRltText extends PostRlt {

	private String text;

	public String getText() {
		return text;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		// A null object leaves text unchanged instead of throwing.
		if (json != null) {
			setText(json.optString("text"));
		}
	}

	@Override
	public JSONObject rlt2json() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("text", getText());
		return json;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		String str = null;
		try {
			str = rlt2json().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

}
