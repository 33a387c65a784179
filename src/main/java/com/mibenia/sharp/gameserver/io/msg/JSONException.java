/*
 * Checked exception thrown by the hand-written request parser on malformed input; it carries only
 * a message.
 */
package com.mibenia.sharp.gameserver.io.msg;

public class JSONException extends Exception {
	private static final long serialVersionUID = -1688535110912723370L;

	public JSONException(String msg) {
		super(msg);
	}
}
