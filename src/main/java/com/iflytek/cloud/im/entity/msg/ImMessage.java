/*
 * Envelope of a network message: service type, command, app id, protocol version, device type and
 * a content string holding JSON. getMessageObject fills the envelope from a received object.
 * format2Json and json2String write it back with content parsed as an object, and Json2Content
 * turns a content object into an entity chosen by command.
 */
package com.iflytek.cloud.im.entity.msg;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * im消息实体类
 * 
 * 
 */

public class ImMessage implements Serializable {
	private int serviceType; // 服务类型
	private int cmd; // 命令字段
	private String appid; // 应用ID
	private String content; // 消息内容
	private String version; // 协议版本
	private int deviceType; // 客户端类型，安卓、IOS或webIM等

	/**
	 * 将服务器返回消息转换为相应实体
	 * 
	 * @param json
	 *            消息实体
	 * @param cmd
	 *            网络消息命令字
	 * @return 相应消息内容实体，继承自
	 *         {@link com.iflytek.cloud.im.entity.msg.MessageContent}
	 * @throws JSONException
	 */
	public MessageContent Json2Content(JSONObject json, int cmd)
			throws JSONException {
		MessageContent baseContent = null;
		// Commands 2, 3 and 4 all give an ACKMsg; command 1 and any other value return null.
		switch (cmd) {
		case 1:
			json.optInt("msgType");
			break;
		case 2:
			baseContent = new ACKMsg(json);
			break;
		case 3:
			baseContent = new ACKMsg(json);
			break;
		case 4:
			baseContent = new ACKMsg(json);
			break;
		}

		return baseContent;
	}

	public JSONObject format2Json() {
		JSONObject json = new JSONObject();
		try {
			json.put("version", getVersion());
			json.put("serviceType", getServiceType());
			json.put("cmd", getCmd());
			json.put("appid", getAppid());
			// content must be a valid JSON object string; otherwise the exception is printed and
			// the result holds only version, serviceType, cmd and appid.
			json.put("content", new JSONObject(getContent()));
			json.put("deviceType", getDeviceType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getAppid() {
		return appid;
	}

	public int getCmd() {
		return cmd;
	}

	/**
	 * 消息内容主体
	 * 
	 * @return 消息内容
	 */
	public String getContent() {
		return content;
	}

	public int getDeviceType() {
		return deviceType;
	}

	/**
	 * Named like a getter, but it fills this object from a received envelope; missing keys give
	 * empty strings or 0, and content is left unchanged when the key is absent.
	 */
	public void getMessageObject(JSONObject json) throws JSONException {
		setAppid(json.optString("appid"));
		setCmd(json.optInt("cmd"));
		setServiceType(json.optInt("serviceType"));
		setVersion(json.optString("version"));
		setDeviceType(json.optInt("deviceType"));
		if (json.has("content")) {
			setContent(json.optJSONObject("content").toString());
		}
	}

	/**
	 * 获取服务类型
	 * 
	 * @return 服务类型
	 */
	public int getServiceType() {
		return serviceType;
	}

	/**
	 * 获取协议版本
	 * 
	 * @return 协议版本号
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 将实体转化为String
	 * 
	 * @return 实体的json信息string
	 */
	public String json2String() throws JSONException {
		// format2Json catches its own JSONException, so this method does not throw it despite the
		// declaration.
		return format2Json().toString();
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * 设置命令字段
	 * 
	 * @param cmd
	 *            命令字段
	 */
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	/**
	 * 设置消息内容
	 * 
	 * @param content
	 *            消息内容
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * 设置服务类型
	 * 
	 * @param serviceType
	 *            服务类型
	 */
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * 设置版本号
	 * 
	 * @param version
	 *            版本号
	 */
	public void setVersion(String version) {
		this.version = version;
	}
}
