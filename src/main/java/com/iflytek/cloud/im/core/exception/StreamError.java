/*
 * Immutable holder for the error code a server reports on the stream.
 */
package com.iflytek.cloud.im.core.exception;

/**
 * 服务器在流上报告的错误，code 如 "conflict"
 */
public class StreamError {

	private final String code;

	public StreamError(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
