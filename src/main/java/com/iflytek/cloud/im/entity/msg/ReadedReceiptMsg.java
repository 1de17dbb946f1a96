package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * Read receipt answer (serviceType 1, cmd 3): the reader (from), the chat peer (to), the cMsgID of
 * the receipt that was sent and the seqID read up to.
 */
public class ReadedReceiptMsg extends MessageContent {

	public ReadedReceiptMsg(JSONObject json) {
		super(json);
	}
}
