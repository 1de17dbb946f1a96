/*
 * Text message body kept as one string and written out as a JSON object under the key "text".
 */
package com.iflytek.cloud.im.entity.msg;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息
 * 
 * 
 */
public class TextMsg extends MessageBody { // 定制文本消息

	private String content;

	/**
	 * An empty or null argument leaves content null.
	 */
	public TextMsg(String content) {
		if (!TextUtils.isEmpty(content))
			this.content = content;
	}

	public TextMsg(JSONObject json) throws JSONException {
		if (json != null) {
			// getString throws when "text" is missing, whereas a null object just leaves content
			// null.
			content = json.getString("text");
		}
	}

	protected JSONObject body2Json() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("text", getContent());
		return json;
	}

	/**
	 * 获取消息内容
	 * 
	 * @return 消息内容，String类型
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Returns null when building the JSON fails.
	 */
	@Override
	public String msg2String() {
		try {
			JSONObject json = body2Json();
			if (json != null)
				return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
