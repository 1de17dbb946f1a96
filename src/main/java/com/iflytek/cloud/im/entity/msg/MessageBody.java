package com.iflytek.cloud.im.entity.msg;

/**
 * Body of a chat message (text or attachment), carried as JSON text in CommonMsgContent.msgBody.
 */
public abstract class MessageBody {

	/**
	 * The body as JSON object text, or null if it cannot be built.
	 */
	public abstract String msg2String();
}
