/*
 * Base class for message entities: sender, receiver, receiver type, client message id, send time,
 * state, read flags and sequence id. The JSON constructor reads the keys from, to, cMsgID,
 * recvType, readFlag, sendTime and seqID. generateFormatMsg writes a smaller set of keys, and
 * local2String adds read status, send state and time.
 */
package com.iflytek.cloud.im.entity.msg;

import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContent implements Serializable {
	public static final String TAG = "MessageContent";

	protected String sender; // 消息发送者id
	protected String receiver; // 消息接收者id
	protected int recvType; // 消息接收方类型
	protected String cMsgID; // 客户端产生消息编号
	protected long sendTime = 0; // 发送时间
	protected int state = 0; // 消息发送状态
	protected int hasRead; // 消息是否已查看
	/**
	 * Has no JSON key of its own; only its getter and setter touch it.
	 */
	protected int otherSideRead;
	protected long seqID;

	public MessageContent() {

	}

	/**
	 * Every read uses an opt method, so a missing key gives 0 or an empty string; a null json is
	 * caught and only logged. Setters are called instead of assigning fields, so overrides such as
	 * ACKMsg's setSeqID receive these values.
	 */
	public MessageContent(JSONObject json) {
		try {
			// readFlag goes into hasRead; state and otherSideRead are not read here.
			setHasRead(json.optInt("readFlag"));
			setSender(json.optString("from"));
			setReceiver(json.optString("to"));
			setcMsgID(json.optString("cMsgID"));
			setRecvType(json.optInt("recvType"));
			setSendTime(json.optLong("sendTime"));
			setSeqID(json.optLong("seqID"));
		} catch (Exception e) {
			LogDebug.e(TAG, "MessageContent init failed");
		}
	}

	/**
	 * Leaves out sendTime, state and the read flags, and writes seqID only when it is non-zero;
	 * for example, a message with seqID 0 gets no seqID key.
	 */
	public JSONObject generateFormatMsg() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("from", getSender());
		json.put("recvType", getRecvType());
		json.put("to", getReceiver());
		json.put("cMsgID", getCMsgID());

		if (getSeqID() != 0) {
			json.put("seqID", getSeqID());
		}

		return json;
	}

	public String getCMsgID() {
		return cMsgID;
	}

	public int getHasRead() {
		return hasRead;
	}

	public int getOtherSideRead() {
		return otherSideRead;
	}

	/**
	 * 获取消息接收者
	 * 
	 * @return 消息接收者
	 */
	public String getReceiver() {
		return receiver;
	}

	public int getRecvType() {
		return recvType;
	}

	/**
	 * 获取消息发送时间
	 * 
	 * @return 消息发送时间
	 */
	public long getSendTime() {
		return sendTime;
	}

	/**
	 * 获得消息发送者
	 * 
	 * @return 发送者uid
	 */
	public String getSender() {
		return sender;
	}

	public long getSeqID() {
		return seqID;
	}

	/**
	 * 消息发送状态
	 * 
	 * @return 发送状态
	 */
	public int getState() {
		return state;
	}

	/**
	 * Uses the keys read_status and send_state instead of readFlag and writes seqID even when it
	 * is 0; a JSONException makes the result null.
	 */
	public String local2String() {
		String str = null;
		try {
			JSONObject json = this.generateFormatMsg();
			json.put("read_status", this.getHasRead());// 本方类消息是否被对方看过！对方类消息是否自己阅读过！
			json.put("send_state", getState());
			json.put("sendTime", getSendTime());
			json.put("seqID", getSeqID());
			str = json.toString();
		} catch (JSONException e) {

		}
		return str;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public void setOtherSideRead(int otherSideRead) {
		this.otherSideRead = otherSideRead;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setRecvType(int recvType) {
		this.recvType = recvType;
	}

	/**
	 * 设置消息接收者
	 * 
	 * @param recver
	 *            消息接收者id
	 */
	public void setRecver(String recver) {
		this.receiver = recver;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSeqID(long seqID) {
		this.seqID = seqID;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setcMsgID(String cMsgID) {
		this.cMsgID = cMsgID;
	}

	@Override
	public String toString() {
		String str = null;
		try {
			str = generateFormatMsg().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

}
