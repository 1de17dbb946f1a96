/*
 * Post-processing result that refers to a file by fmt, md5, fid and name. parseJson reads those
 * keys, rlt2json writes them back, and toString returns the JSON string or null on failure.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRltVoice extends PostRlt {
	
	/**
	 * Read from and written to the JSON key "name".
	 */
	private String localName; 

	private String postRlt_fmt;
	private String postRlt_md5;
	private String postRlt_fid;

	public String getLocalName() {
		return localName;
	}

	public String getPostRlt_fid() {
		return postRlt_fid;
	}

	public String getPostRlt_fmt() {
		return postRlt_fmt;
	}

	public String getPostRlt_md5() {
		return postRlt_md5;
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		// A null object leaves every field unchanged, and a missing key gives an empty string.
		if (json != null) {
			setPostRlt_fmt(json.optString("fmt"));
			setPostRlt_md5(json.optString("md5"));
			setPostRlt_fid(json.optString("fid"));
			setLocalName(json.optString("name"));
		}
	}

	@Override
	public JSONObject rlt2json() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("md5", getPostRlt_md5());
		json.put("fid", getPostRlt_fid());
		json.put("fmt", getPostRlt_fmt());
		// Reads the field directly where the other keys go through getters; the value is the same.
		json.put("name", localName);
		return json;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setPostRlt_fid(String postRlt_fid) {
		this.postRlt_fid = postRlt_fid;
	}

	public void setPostRlt_fmt(String postRlt_fmt) {
		this.postRlt_fmt = postRlt_fmt;
	}

	public void setPostRlt_md5(String postRlt_md5) {
		this.postRlt_md5 = postRlt_md5;
	}

	@Override
	public String toString() {
		String str = null;
		try {
			str = rlt2json().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}
}
