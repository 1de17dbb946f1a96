/*
 * Loads text from an app asset, a file or a string into a JSONObject, returning null when the text
 * is missing or not a JSON object. The put helpers add a key, a map or a list to the given object,
 * or to a new one when it is null, and return it so the calls can be chained.
 */
package com.iflytek.util.data;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.util.file.FileUtil2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
	private JsonUtils() {}
	
	public static JSONObject getJsonObjectFromAssetsFile(String assetsFile, Context context){
		return getJsonObjectFromFile(assetsFile, true, context);
	}
	
	public static JSONObject getJsonObjectFromFile(String jsonFile){
		return getJsonObjectFromFile(jsonFile, false, null);
	}
	
	/**
	 * With isAsset true the name is read through FileUtil2.readAsset with context. Otherwise it is
	 * a filesystem path read by readTextFile, and context may be null.
	 */
	public static JSONObject getJsonObjectFromFile(String jsonFile,boolean isAsset, Context context){
		
		String jsonContent = null;
		
		if(isAsset){
			jsonContent = FileUtil2.readAsset(context, jsonFile);
		}else{
			jsonContent = FileUtil2.readTextFile(jsonFile);
		}
		
		if(jsonContent == null){
			return null;
		}
		
		return getJsonObjectFromString(jsonContent);
		
	}
	
	public static JSONObject getJsonObjectFromString(String jsonContent){
		JSONObject result = null;
		
		try {
			// Malformed text, or text that is not a JSON object such as an array, ends up as null.
			result = new JSONObject(jsonContent);
		} catch (JSONException e) {
			
		}
		
		return result;
	}
	
	public static JSONObject putArrayValueToJson(String key, List<Object> values){
		return putArrayValueToJson(null, key, values);
	}
	
	/**
	 * With an empty key or null list, the object passed in comes back unchanged, which may be
	 * null. Otherwise the list becomes a JSONArray under key.
	 */
	public static JSONObject putArrayValueToJson(JSONObject onJsonObj,String key, List<Object> values){
		if(TextUtils.isEmpty(key) || values == null){
			return onJsonObj;
		}
		
		if(onJsonObj == null){
			onJsonObj = new JSONObject();
		}
		
		JSONArray jsonArrays = new JSONArray(values);
		
		try {
			onJsonObj.put(key, jsonArrays);
		} catch (JSONException e) {
			//do nothing.
		}
		
		return onJsonObj;
	}
	
	public static JSONObject putMapValueToJson(Map<String, String> values){
		return putMapValueToJson(null, values);
	}
	
	public static JSONObject putMapValueToJson(JSONObject onJsonObj,Map<String, String> values){
		if(values == null || values.isEmpty()){
			return onJsonObj;
		}
		
		if(onJsonObj == null){
			onJsonObj = new JSONObject();
		}
		
		for(Map.Entry<String, String> item : values.entrySet()){
			try {
				// org.json removes the key when the value is null, so null map values delete
				// existing entries rather than storing null.
				onJsonObj.put(item.getKey(), item.getValue());
			} catch (JSONException e) {
				//do nothing
			}
			
		}
		
		return onJsonObj;
		
	}
	
	public static JSONObject putValueToJson(String key, Object value){
		return putValueToJson(null, key, value);
	}
	
	public static JSONObject putValueToJson(JSONObject onJsonObj,String key, Object value){
		
		// A null value is refused here, leaving any existing entry for key untouched.
		if(TextUtils.isEmpty(key) || value == null){
			return onJsonObj;
		}
		
		if(onJsonObj == null){
			onJsonObj = new JSONObject();
		}
		
		try {
			onJsonObj.put(key, value);
		} catch (JSONException e) {
			
		}
		
		return onJsonObj;
	}
	
}
