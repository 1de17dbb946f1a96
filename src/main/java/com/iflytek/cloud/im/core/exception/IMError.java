/*
 * Pairs a Condition category with a description of a push-connection failure; both are fixed at
 * construction and carried inside IMException.
 */
package com.iflytek.cloud.im.core.exception;

/**
 * 长连接错误：错误类别和描述
 */
public class IMError {

	/**
	 * 错误类别
	 */
	public static enum Condition {
		/** 服务器地址无法解析或连接超时 */
		remote_server_timeout,
		/** 与服务器的连接或读写失败 */
		remote_server_error
	}

	private final Condition condition;
	private final String message;

	public IMError(Condition condition, String message) {
		this.condition = condition;
		this.message = message;
	}
}
