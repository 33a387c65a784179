/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.mibenia.sharp.gameserver.srv;

/**
 * 服务调用异常,如找不到服务 <br>
 */
public class ServiceException extends Exception {
	private static final long serialVersionUID = -3520437618513938745L;

	public ServiceException(String msg) {
		super(msg);
	}
}
