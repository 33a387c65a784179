/*
 * Converts between wire text and message objects: parses one request line, renders responses,
 * pushes and control replies as text, and pretty-prints text for logs.
 */
package com.mibenia.sharp.gameserver.io.msg;

public interface MessageFactory {
	RequestMessage createRequestMessage(String input) throws MessageException;

	String createResponseMessage(ResponseMessage msg);

	String createPushMessage(PushMessage msg);

	String formatMessage(String message);

	String createControlResponseMessage(CtrlResponseMessage msg);
}
