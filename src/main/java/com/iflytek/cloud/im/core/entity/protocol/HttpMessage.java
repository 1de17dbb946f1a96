/*
 * Base for HTTP messages built as text: subclasses supply the header and body, and buildRequest
 * joins them in that order into one request string.
 */
package com.iflytek.cloud.im.core.entity.protocol;

public abstract class HttpMessage {

    protected final String lineBreak = "\r\n";

    public abstract String buildHeader();
    public abstract String buildBody();

    /**
     * 消息正文
     */
    public String getBody() {
        return buildBody();
    }

    /**
     * 构建HTTP协议对象
     */
    public String buildRequest() {
        StringBuilder result = new StringBuilder();
        result.append(buildHeader()).append(buildBody());
        return result.toString();
    }
}
