package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server post-processing result (CommonMsgContent.postRlt), read from and written to JSON.
 */
public abstract class PostRlt {

	/**
	 * Fills the fields from the result JSON. A null json leaves them unchanged.
	 */
	public abstract void parseJson(JSONObject json) throws JSONException;

	/**
	 * The result as JSON, with the keys parseJson reads.
	 */
	public abstract JSONObject rlt2json() throws JSONException;
}
