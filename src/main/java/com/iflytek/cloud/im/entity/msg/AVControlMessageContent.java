/*
 * Message content that adds a sessionID to the base fields; sessionID is read only when the key is
 * present and stays null otherwise.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class AVControlMessageContent extends MessageContent {
	
	private String sessionID;
	
	public AVControlMessageContent(JSONObject json) throws JSONException {
		super(json);
		if(json.has("sessionID")){
			setSessionID(json.optString("sessionID"));
		}
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

}
