/*
 * Checked exception for failed HTTP requests that carries a message, a cause, or both.
 * GroupService.call reports any HttpException to callbacks as ERROR_NETWORK.
 */
package com.iflytek.cloud.im.core.exception;

/**
 * HTTP请求异常
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = -3377626283546285131L;

	public HttpException(Exception oriException) {
		super(oriException);
	}

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, int tag) {
		super(msg);
	}

	public HttpException(String msg, Exception oriException, int tag) {
		super(msg, oriException);
	}

	public HttpException(String msg, Exception oriException) {
		super(msg, oriException);
	}
}
