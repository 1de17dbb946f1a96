/*
 * Exception for failed HTTP responses that adds no behavior of its own: each constructor passes
 * its message, cause and integer tag unchanged to HttpException.
 */
package com.iflytek.cloud.im.core.exception;

public class ResponseException extends HttpException {

	private static final long serialVersionUID = 7991122932593722943L;


	public ResponseException(Exception oriException) {
		super(oriException);
	}

	public ResponseException(String msg) {
		super(msg);
	}

	public ResponseException(String msg, int tag) {
		super(msg, tag);
	}

	public ResponseException(String msg, Exception oriException, int tag) {
		super(msg, oriException, tag);
	}

	public ResponseException(String msg, Exception oriException) {
		super(msg, oriException);
	}
}
