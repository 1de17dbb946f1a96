package com.iflytek.cloud.im.core.exception;

/**
 * 长连接异常，携带 {@link IMError}，或服务器报告的 {@link StreamError}
 */
public class IMException extends Exception {

	private static final long serialVersionUID = 2542117938373316237L;

	private final IMError error;
	/**
	 * Null unless the server reported a stream error; no current caller creates one.
	 */
	private StreamError streamError;

	public IMException(String message, IMError error, Throwable cause) {
		super(message, cause);
		this.error = error;
	}

	public StreamError getStreamError() {
		return streamError;
	}
}
