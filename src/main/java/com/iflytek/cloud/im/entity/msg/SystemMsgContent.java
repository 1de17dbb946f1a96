package com.iflytek.cloud.im.entity.msg;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * System message (serviceType 4, cmd 1). The receiver is read from "to", or from "receiver" when
 * "to" is absent or empty.
 */
public class SystemMsgContent extends MessageContent {

	public SystemMsgContent(JSONObject json) {
		super(json);
		if (TextUtils.isEmpty(getReceiver())) {
			setReceiver(json.optString("receiver"));
		}
	}
}
