/*
 * Holds one member's uid, live-stream address and state, and turns them into a JSON object under
 * the keys uid, rtmpAddr and state.
 */
package com.iflytek.cloud.im.entity;

import com.iflytek.cloud.im.core.util.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {

	private final String tag = "Member";
	
	// 用户id
	private String uid;
	 // 观看直播rtmp地址
	private String rtmpAddr;
	 // 申请人状态
	private int state;
	
	/**
	 * Returns null instead of a partly filled object when any put fails, so callers must check the
	 * result for null.
	 */
	public JSONObject entity2Json(){
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("rtmpAddr", rtmpAddr);
			json.put("state", state);
		} catch (JSONException e) {
			LogDebug.e(tag, "compose json failed,so return null");
			json = null;
		}
		return json;
	}
	
	public void setRtmpAddr(String rtmpAddr) {
		this.rtmpAddr = rtmpAddr;
	}

	public void setState(int state) {
		this.state = state;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
