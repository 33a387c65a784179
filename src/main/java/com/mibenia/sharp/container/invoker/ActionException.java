/*
 * Unchecked exception carrying a numeric error code beside its message, so callers can branch on
 * getCode; toString shows both, e.g. "ActionException [code=5, message=...]".
 */
package com.mibenia.sharp.container.invoker;

/**
 * 调用异常
 * 1:session过期 3:找不到实现 5:找不到方法 6:异步调用只支持void方法 7:异步队列满
 * 
 */
public class ActionException extends RuntimeException {
	private static final long serialVersionUID = -1046337766211565618L;

	private int code;

	public ActionException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public ActionException(int code, String msg, Throwable e) {
		super(msg, e);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "ActionException [code=" + code + ", message=" + getMessage() + "]";
	}
}
