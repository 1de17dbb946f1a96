package com.iflytek.cloud.im.core.exception;

/**
 * HTTP请求异常。tag is a caller-chosen code, -1 when none was given.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = -3377626283546285131L;

	private final int tag;

	public HttpException(Exception oriException) {
		super(oriException);
		this.tag = -1;
	}

	public HttpException(String msg) {
		super(msg);
		this.tag = -1;
	}

	public HttpException(String msg, int tag) {
		super(msg);
		this.tag = tag;
	}

	public HttpException(String msg, Exception oriException, int tag) {
		super(msg, oriException);
		this.tag = tag;
	}

	public HttpException(String msg, Exception oriException) {
		super(msg, oriException);
		this.tag = -1;
	}
}
