/*
 * Makes blocking HTTP calls with HttpURLConnection. request sends a GET, post sends UTF-8 JSON to
 * the API path of the configured server, and both go through execute. execute applies ten-second
 * timeouts, rejects status codes outside 2xx and returns the whole body decoded as UTF-8.
 * IOExceptions come back wrapped in HttpException, with the method and URL in the message.
 */
package com.iflytek.cloud.im.core.util.net;

import com.iflytek.cloud.im.core.exception.HttpException;
import com.iflytek.cloud.im.core.exception.ResponseException;
import com.iflytek.cloud.im.core.service.ClientCommonMembers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 与IM服务器的HTTP交互（阻塞调用，勿在主线程使用）
 */
public class HttpClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final String API_PATH = "/im/v1/api";

    /**
     * GETs url; its one caller passes no params.
     *
     * @return 响应正文
     * @throws HttpException 连接或读写失败；非2xx时为 ResponseException
     */
    public static String request(String url, Map params) throws HttpException {
        return execute(url, "GET", null, null);
    }

    /**
     * POSTs a JSON body to ClientCommonMembers.serverAddress + "/im/v1/api".
     *
     * @return 响应正文
     * @throws HttpException 同 request
     */
    public static String post(String body) throws HttpException {
        // The URL is built on each call, so a change to serverAddress applies from the next post.
        return execute(ClientCommonMembers.serverAddress + API_PATH, "POST", "application/json; charset=UTF-8", body);
    }

    private static String execute(String url, String method, String contentType, String body) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            // Only a call with a body sends output. Fixed-length streaming declares the encoded
            // byte count rather than the character count, so "é" counts as 2.
            if (body != null) {
                byte[] data = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // Sends the request if it has not gone out yet, and blocks until the status line
            // arrives.
            int code = connection.getResponseCode();
            // For example, 200 and 204 pass, while 304 or 404 throw a ResponseException that
            // carries the code.
            if (code < 200 || code >= 300) {
                throw new ResponseException(method + " " + url + " answered " + code, code);
            }
            return readAll(connection.getInputStream());
        } catch (IOException e) {
            throw new HttpException(method + " " + url + " failed", e);
        } finally {
            // connection is still null when URL parsing or openConnection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects every byte before decoding, so a multibyte character split across two 4096-byte
     * reads still decodes whole. The stream is closed even when a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
