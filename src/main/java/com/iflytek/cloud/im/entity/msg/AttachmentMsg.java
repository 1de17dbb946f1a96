/*
 * Base for file-attachment message bodies. The constructor reads md5, name, fmt, size and fid, and
 * generateFormatMsgContent writes them back under the same keys, then lets the subclass add its
 * own keys through processExtend. msg2String returns that object as a string.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttachmentMsg extends MessageBody {
	// md5,name,fmt,size以及fid
	private String md5;
	private String name;
	/**
	 * Read from and written to the JSON key "fmt", not "format".
	 */
	private String format;
	private int size;
	private String fid;

	/**
	 * optString and optInt give an empty string or 0 for a missing key, so an absent key never
	 * turns into null here.
	 */
	public AttachmentMsg(JSONObject json) throws JSONException {
		setFormat(json.optString("fmt"));
		setSize(json.optInt("size"));
		setMd5(json.optString("md5"));
		setFid(json.optString("fid"));
		setName(json.optString("name"));
	}

	public JSONObject generateFormatMsgContent() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("md5", getMd5());
		json.put("name", getName());
		json.put("fmt", getFormat());
		json.put("size", getSize());
		json.put("fid", getFid());
		processExtend(json);

		return json;
	}

	public String getFid() {
		return fid;
	}

	public String getFormat() {
		return format;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}
	@Override
	public String msg2String() {
		// Returns null when building the JSON fails; the exception is only printed.
		String str = null;
		try {
			str = generateFormatMsgContent().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	protected abstract void processExtend(JSONObject json) throws JSONException;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
