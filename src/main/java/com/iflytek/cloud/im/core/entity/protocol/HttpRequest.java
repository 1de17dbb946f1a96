/*
 * Models an HTTP/1.1 request as text: post and get fix the method, path and body, headers are
 * added afterwards, and buildHeader and buildBody render the request line, one line per header, a
 * blank line and the body, which the base buildRequest joins.
 */
package com.iflytek.cloud.im.core.entity.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: HttpRequest
 */
public class HttpRequest extends HttpMessage {

    private final String lineBreak2 = "\r\n";
    private String path;
    private Map<String, String> headers;
    private String body;
    private HttpMethod method;

    /**
     * 支持的HTTP方法 这里只需要GET和POST就够了
     */
    public static enum HttpMethod {
        POST("POST"), GET("GET");
        private String value;

        private HttpMethod(String method) {
            this.value = method;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * 构造函数
     *
     * @param method
     * @param path
     * @param body
     */
    private HttpRequest(HttpMethod method, String path, String body) {
        this.method = method;
        this.path = path;
        this.body = body;

        this.headers = new HashMap<String, String>();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                this.headers.put(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * HTTP POST请求
     *
     * @param path
     * @param body
     */
    public static HttpRequest post(String path, String body) {
        return new HttpRequest(HttpMethod.POST, path, body);
    }

    /**
     * HTTP GET请求
     *
     * @param path
     * @param content
     */
    public static HttpRequest get(String path, String content) {
        return new HttpRequest(HttpMethod.GET, path, content);
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the raw field, possibly null; without this override, buildBody and the base getBody
     * would call each other without end.
     */
    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 添加一个header
     *
     * @param name
     * @param value
     */
    public void addHeader(String name, String value) {
        if (null == headers) {
            headers = new HashMap<String, String>();
        }
        headers.put(name, value);
    }

    /**
     * 一次添加多个header
     *
     * @param headers
     */
    public void addHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            addHeader(header.getKey(), header.getValue());
        }
    }

    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public String buildHeader() {
        // Example: post("/a", "x") with header Host: h renders POST /a HTTP/1.1, then Host: h,
        // then an empty line, each ended by CRLF. No Content-Length is added unless it was set
        // through addHeader.
        StringBuffer header = new StringBuffer();
        header.append(getMethod().toString()).append(" ").append(getPath())
                .append(" HTTP/1.1" + lineBreak);
        for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
            header.append(entry.getKey()).append(": ").append(entry.getValue())
                    .append(lineBreak);
        }
        header.append(lineBreak);
        return header.toString();
    }

    @Override
    public String buildBody() {
        // A null body renders as empty, so the request ends at the header's blank line.
        String body = "";
        if (getBody() != null) {
            body = getBody();
        }
        return body;
    }
}
