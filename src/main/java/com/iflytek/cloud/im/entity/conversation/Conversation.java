/*
 * Serializable summary of one conversation: its id, title and type, the last message and its id,
 * the last send time and the unread count. Values are only stored and returned through the
 * accessors; nothing is derived or checked.
 */
package com.iflytek.cloud.im.entity.conversation;

import com.iflytek.cloud.im.entity.msg.MessageContent;

import java.io.Serializable;

public class Conversation implements Serializable {
	private long convId;
	private String conversationTitle;
	private int conversationType; // 会话类型
	/**
	 * This class is Serializable, so the object held here must serialize too; MessageContent
	 * implements Serializable, so it does.
	 */
	private MessageContent lastMsg;
	private String lastMsgID; // 最后一次的消息ID
	private long lastSendTime;
	private int numOfNotReadMsg;

	public long getConv_id() {
		return convId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public int getConversationType() {
		return conversationType;
	}

	public MessageContent getLastMsg() {
		return lastMsg;
	}

	public String getLastMsgID() {
		return lastMsgID;
	}

	public long getLastSendTime() {
		return lastSendTime;
	}

	public int getNumOfNotReadMsg() {
		return numOfNotReadMsg;
	}

	public void setConv_id(long convId) {
		this.convId = convId;
	}

	/**
	 * This is the setter for conversationTitle, spelled differently from its getter, so search for
	 * it under this name.
	 */
	public void setConversationTile(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public void setConversationType(int conversationType) {
		this.conversationType = conversationType;
	}

	public void setLastMsg(MessageContent lastMsg) {
		this.lastMsg = lastMsg;
	}

	public void setLastMsgID(String lastMsgID) {
		this.lastMsgID = lastMsgID;
	}

	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public void setNumOfNotReadMsg(int numOfNotReadMsg) {
		this.numOfNotReadMsg = numOfNotReadMsg;
	}

}
