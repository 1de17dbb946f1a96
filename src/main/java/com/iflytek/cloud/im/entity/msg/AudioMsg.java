/*
 * Attachment body that also keeps a duration, read from and written back to the key "dur", and 0
 * when that key is absent.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMsg extends AttachmentMsg {

	// 播放时长
	private int duration;

	public AudioMsg(JSONObject json) throws JSONException {
		super(json);
		duration = json.optInt("dur");
	}

	public int getDuration() {
		return duration;
	}

	@Override
	protected void processExtend(JSONObject json) throws JSONException {
		json.put("dur", getDuration());
	}

}
