/*
 * Notice that carries the base fields plus a sequence id read from the key updateID and stored as
 * updateSeqID.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

public class OtherSideReadedNotifyMsg extends MessageContent {
	private long updateSeqID;

	public OtherSideReadedNotifyMsg() {
	}

	public OtherSideReadedNotifyMsg(JSONObject json) {
		super(json);
		// It is 0 when updateID is absent.
		setUpdateSeqID(json.optLong("updateID"));
	}

	public long getUpdateSeqID() {
		return updateSeqID;
	}

	public void setUpdateSeqID(long updateSeqID) {
		this.updateSeqID = updateSeqID;
	}

}
