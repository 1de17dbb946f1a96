/*
 * Its constructor only passes the JSON on to the MessageContent constructor.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * System message (serviceType 4, cmd 1).
 */
public class SystemMsgContent extends MessageContent {

	public SystemMsgContent(JSONObject json) {
		super(json);
	}
}
