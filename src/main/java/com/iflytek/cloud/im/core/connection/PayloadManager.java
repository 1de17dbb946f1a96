/*
 * Looks up the IM server's host and port from an HTTP endpoint and caches them in Preferences. The
 * constructor first loads any cached pair, so getHost and getPort have answers before any fetch.
 * fetchAddress then requests the url and, on success, replaces both the fields and the cache. On
 * any failure the earlier values stay in place.
 */
package com.iflytek.cloud.im.core.connection;

import android.text.TextUtils;

import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.core.util.net.HttpClient;

import org.json.JSONObject;

/**
 * 从服务器获取IM服务地址，并缓存到本地
 * 提供获取IP和端口的接口
 *
 */
public class PayloadManager {
    private final String logTag = "PayloadManager";
    private String host;
    private int port;
    private final String addressKey = "addr";

    private Preferences preferences;    //读取本地缓存
    private String url;
    private long lastUpdateTime;

    public PayloadManager(String url) {
        this.url = url;
        LogDebug.d(logTag, "PayloadManager | url = " + url);
        preferences = Preferences.getInstance();
        loadCache();
    }

    /**
     * 从服务器拉取地址数据
     *
     */
    public int fetchAddress() {
        // Returns 0 on success; -1 for an empty response or a request failure, -2 when there is no
        // addr field, -3 when addr is not exactly two colon-separated parts, and -4 when the JSON
        // or the port number cannot be parsed.
        int status = -1;
        try {
            String result = HttpClient.request(url, null);
            status = parseAddress(result);
        } catch (Exception e) {
            status = -1;
            LogDebug.e(logTag, "", e);
        }
        return status;
    }

    /**
     * 解析服务器返回的地址数据
     */
    private int parseAddress(String result) {
        int status = 0;
        if (TextUtils.isEmpty(result)) {
            status = -1;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String address = jsonObject.optString(addressKey);
                if (TextUtils.isEmpty(address)) {
                    status = -2;
                } else {
                    // Splitting on every colon means a value like name:80 gives host name and port
                    // 80. A value with more colons, such as an IPv6 literal, yields -3.
                    String[] fields = address.split(":");
                    if (null != fields && fields.length == 2) {
                        host = fields[0];
                        port = Integer.valueOf(fields[1]);
                        Preferences.getInstance().putString("com.iflytek.cloud.im.ip", host);
                        Preferences.getInstance().putInt("com.iflytek.cloud.im.port", port);
                        lastUpdateTime = System.currentTimeMillis();
                    } else {
                        status = -3;
                    }
                }
            } catch (Exception e) {
                LogDebug.e(logTag, "", e);
                status = -4;
            }
        }
        return status;
    }

    /**
     * 获取缓存中的IP信息
     */
    private void loadCache() {
        // Defaults to an empty host and port -1 when nothing has been cached yet.
        host = preferences.getString("com.iflytek.cloud.im.ip", "");
        port = preferences.getInt("com.iflytek.cloud.im.port", -1);
    }


    /***
     * 获取IP地址
     */
    public String getHost() {
        return host;
    }

    /***
     * 获取IP端口
     */
    public int getPort() {
        return port;
    }
}
