/*
 * Holds string parameters in a HashMap and converts them to and from a comma-separated "key=value"
 * string. putAllFromString parses that form, and toString writes it back out in HashMap iteration
 * order, so entry order is not stable. Values are stored as strings; getInt parses them when they
 * are read.
 */
package com.iflytek.params;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持参数类型：int,string
 */

public class ParamMap {
    HashMap<String, String> map = new HashMap<String, String>();

    public ParamMap() {
    }

    /**
     * Returns defValue when the key is absent or its value is not an integer. For example, "x" or
     * "1.5" gives the default.
     */
    public int getInt(String key, int defValue) {
        String value = map.get(key);

        if (value != null) {
            try {
                defValue = Integer.parseInt(value);
            } catch (Exception e) {

            }
        }

        return defValue;

    }

    public ParamMap copy() {
        ParamMap copy = new ParamMap();
        // The strings themselves are immutable, so the cloned map lets the copy be changed without
        // affecting this instance.
        copy.map = (HashMap<String, String>) map.clone();
        return copy;
    }

    public void replaceAll(String params) {
        map.clear();
        putAllFromString(params);
    }

    public void put(String name, String value) {
        putValue(name, value, true);
    }

    /**
     * Ignores null or empty names and values. With canUpdate false, an existing key keeps its
     * current value.
     */
    public void putValue(String name, String value, boolean canUpdate) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            if (canUpdate || !map.containsKey(name)) {
                map.put(name, value);
            }
        }
    }

    public String getOrDefault(String name, String defValue) {
        String value = map.get(name);

        if (value != null) {
            return value;
        }

        return defValue;
    }

    // 解析形如 "key1=value1,key2=value2" 的参数串
    public void putAllFromString(String params) {
        if (!TextUtils.isEmpty(params)) {
            String[] param = params.split(",");

            for (String str : param) {
                int eqIdx = str.indexOf("=");

                // Skips pieces with no '=' and pieces with an empty key. For "a=1,b,=2,c=x=y",
                // only a=1 and c="x=y" are stored. Unlike putValue, an empty value such as "a=" is
                // stored. Commas always split entries, so a value cannot contain one.
                if (eqIdx <= 0 || eqIdx >= str.length()) {
                    continue;
                }

                String key = str.substring(0, eqIdx);
                String value = str.substring(eqIdx + 1);
                map.put(key, value);
            }
        }
    }

    public String get(String name) {
        return map.get(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(",");
        }

        // Removes the trailing comma; an empty map gives "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
