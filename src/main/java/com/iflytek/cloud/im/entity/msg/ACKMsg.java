/*
 * Parses a server acknowledgement: base fields come through MessageContent, then a required status
 * and optional error, sendTime and seqID; isOK treats status 0 as success and any other value as
 * failure.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class ACKMsg extends MessageContent {
	private int status;
	private String error;
	/**
	 * Hides MessageContent's seqID; because the getter and setter are overridden, the super
	 * constructor's setSeqID call and base methods that use getSeqID all use this field.
	 */
	protected long seqID;

	public ACKMsg(JSONObject json) throws JSONException {
		super(json);
		status = json.getInt("status");
		if (json.has("error")) {
			setError(json.optString("error"));
		}
		if (json.has("sendTime")) {
			setSendTime(json.optLong("sendTime"));
		}
		if(json.has("seqID")){
			setSeqID(json.optLong("seqID"));
		}
	}

	@Override
	public long getSendTime() {
		return sendTime;
	}

	@Override
	public long getSeqID() {
		return seqID;
	}

	/**
	 * 判断返回值是否ok
	 * 
	 * @return true为ok，false为失败
	 */
	public boolean isOK() {
		return status == 0 ? true : false;
	}

	public void setError(String error) {
		this.error = error;
	}

	@Override
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public void setSeqID(long seqID) {
		this.seqID = seqID;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
