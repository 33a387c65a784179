/*
 * Unchecked exception for business errors, taking a message and an optional cause; it adds no
 * fields.
 */
package com.mibenia.sharp.container.biz;

/**
 * 业务异常,日志只记录警告
 * 
 */
public class BizException extends RuntimeException {
	private static final long serialVersionUID = 3184218395671836270L;

	public BizException(String msg) {
		super(msg);
	}

	public BizException(String msg, Throwable e) {
		super(msg, e);
	}
}
