package com.iflytek.util.file;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import com.iflytek.util.log.Logging;

public final class NetUtils {
	private static final String TAG = "NetUtils";

	private NetUtils() {
	}

	/**
	 * Opens a GET stream on url with the given timeouts in milliseconds. Returns null when the URL
	 * is bad, the connection fails or an HTTP server answers other than 2xx. The caller closes the
	 * stream.
	 */
	public static InputStream openStream(String url, int connectTimeout, int readTimeout) {
		HttpURLConnection http = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (conn instanceof HttpURLConnection) {
				http = (HttpURLConnection) conn;
				int code = http.getResponseCode();
				if (code < 200 || code >= 300) {
					Logging.d(TAG, "openStream " + url + " answered " + code);
					http.disconnect();
					return null;
				}
			}
			return conn.getInputStream();
		} catch (Exception e) {
			Logging.d(TAG, "openStream " + url + " failed", e);
			if (http != null) {
				http.disconnect();
			}
			return null;
		}
	}
}
