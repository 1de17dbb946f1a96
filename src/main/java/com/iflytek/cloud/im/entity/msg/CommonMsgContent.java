/*
 * Adds message type, body, client extension, post-processing type and result, and a push flag to
 * the base message fields. The JSON constructor parses these fields, cloneFrom copies them from
 * another instance, and generateFormatMsg writes them on top of the base JSON. The body and the
 * result are kept as JSON strings and parsed again on output.
 */
package com.iflytek.cloud.im.entity.msg;

import com.iflytek.cloud.im.core.util.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 除服务器ack消息外，其余消息内容公共属性管理类，包括聊天消息和提问消息
 * 
 * 
 */
public class CommonMsgContent extends MessageContent {

	protected String ext = null; // 客户端扩展属性
	protected int postType = 0; // 服务端后处理类型
	protected String postRlt; // 服务端后处理结果，json串
	protected String msgBody; // 消息体，json串
	/**
	 * -1 means the type was never set; the JSON constructor replaces it only when msgType is
	 * present.
	 */
	protected int msgType = -1;
	protected boolean enabledPush;

	public CommonMsgContent() {

	}

	public CommonMsgContent(JSONObject json) throws JSONException {
		super(json);
		if (json.has("postType")) {
			postType = json.optInt("postType");
			// Only post types 1, 2, 4 and 8 keep a result, and any other value clears it; one of
			// those four types with no postRlt key leaves the result null.
			switch (postType) {
			case 1:
			case 2:
			case 4:
			case 8:
				if (json.has("postRlt")) {
					setPostRlt(json.optJSONObject("postRlt").toString());
				}
				break;
			default:
				setPostRlt(null);
			}
		}
		if (json.has("msgType")) {
			msgType = json.optInt("msgType");
		}

		// The body is taken only when msgType is present; if msg is missing or is not an object,
		// the NullPointerException is caught and logged and msgBody stays null.
		if (json.has("msgType")) {
			try {
				msgBody = json.optJSONObject("msg").toString();
			} catch (NullPointerException e) {
				LogDebug.e(TAG, "MessageBody maybe is null");
			}
		}

		if (json.has("ext")) {
			ext = json.optString("ext");
		}

	}

	// 拷贝自成员变量的值, 本方法主要用于son class实体在初始化后，完全赋值为father类的数据
	public void cloneFrom(CommonMsgContent imData) {
		// Copies every field except otherSideRead, which keeps this object's own value.
		sender = imData.sender;
		receiver = imData.receiver;
		recvType = imData.recvType;
		cMsgID = imData.cMsgID;
		sendTime = imData.sendTime;
		state = imData.state;
		hasRead = imData.hasRead;
		seqID = imData.seqID;
		ext = imData.ext;
		postType = imData.postType;

		enabledPush = imData.enabledPush;
		msgBody = imData.msgBody;
		postRlt = imData.postRlt;
		msgType = imData.msgType;
	}

	public void enablePush() {
		this.enabledPush = true;
	}

	@Override
	public JSONObject generateFormatMsg() throws JSONException {
		JSONObject json = super.generateFormatMsg();
		json.put("msgType", getMsgType());
		// Both branches write postType, so the key is always present and is 0 when unset.
		if (postType != 0) {
			json.put("postType", getPostType());
		} else {
			json.put("postType", 0);
		}
		json.put("enablePush", enabledPush);
		if (getExt() != null) {
			json.put("ext", getExt());
		}
		// The stored body string is parsed again here, so a body that is not valid JSON makes this
		// method throw.
		if (getMsgBody() != null) {
			json.putOpt("msg", new JSONObject(getMsgBody()));
		} else {
			// 没有消息体时写入空的msg节点
			json.putOpt("msg", new JSONObject());
		}
		if (getPostRlt() != null) {
			json.putOpt("postRlt", new JSONObject(getPostRlt()));
		} else {
			// putOpt with a null value adds nothing, so the postRlt key is left out instead of
			// being written as null.
			json.putOpt("postRlt", null);
		}

		return json;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * 获取消息体
	 * 
	 * @return 消息体json串
	 */
	public String getMsgBody() {
		return msgBody;
	}

	/**
	 * 获取消息类型
	 * 
	 * @return 消息类型
	 */
	public int getMsgType() {
		return msgType;
	}

	/**
	 * 获取服务端后处理结果
	 * 
	 * @return 后处理结果json串
	 */
	public String getPostRlt() {
		return postRlt;
	}

	/**
	 * 获取服务端后处理类型
	 * 
	 * @return 后处理类型
	 */
	public int getPostType() {
		return postType;
	}

	public void setEnabledPush(boolean enabledPush) {
		this.enabledPush = enabledPush;
	}

	/**
	 * 扩展字段值
	 * 
	 * @param ext
	 *            扩展字段值
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}

	/**
	 * 消息体设置
	 * 
	 * @param msgBody
	 *            消息体json串
	 */
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	/**
	 * 消息类型设置
	 * 
	 * @param msgType
	 *            消息类型
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * 后处理结果
	 * 
	 * @param postRlt
	 *            后处理结果
	 */
	public void setPostRlt(String postRlt) {
		this.postRlt = postRlt;
	}

	/**
	 * 后处理方式
	 * 
	 * @param postType
	 *            后处理类型
	 */
	public void setPostType(int postType) {
		this.postType = postType;
	}

}
