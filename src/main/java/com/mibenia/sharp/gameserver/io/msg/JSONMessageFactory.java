/*
 * MessageFactory that writes output with flexjson and parses requests with JSONReqUtil. Response,
 * push and control messages are deep-serialized, so nested maps and lists appear in the JSON. Null
 * input to either parser returns null instead of throwing.
 */
package com.mibenia.sharp.gameserver.io.msg;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.Date;

public class JSONMessageFactory implements MessageFactory {
	private static final DateObjectFactory DATE_OBJ_FACTORY = new DateObjectFactory();
	/**
	 * "*.class" drops the getClass() property of every object at any depth of the output.
	 */
	private JSONSerializer jsonSerializer = new JSONSerializer()
			.exclude(new String[] { "*.class" });

	public RequestMessage createRequestMessage(String input)
			throws MessageException {
		if (input == null) {
			return null;
		}
		try {
			return JSONReqUtil.createRequestMessage(input);
		} catch (JSONException e) {
			// Wrapping keeps the MessageFactory contract of throwing only MessageException for bad
			// input.
			throw new MessageException(e.getMessage(), e);
		}
	}

	public String createResponseMessage(ResponseMessage msg) {
		return jsonSerializer.deepSerialize(msg);
	}

	public String createPushMessage(PushMessage msg) {
		return jsonSerializer.deepSerialize(msg);
	}

	public PushMessage createPushMessage(String input) throws MessageException {
		if (input == null) {
			return null;
		}
		// A new deserializer per call; Date fields are built from epoch-millisecond numbers via
		// the shared DateObjectFactory, and any failure becomes a MessageException.
		JSONDeserializer<PushMessage> deserializer = new JSONDeserializer<PushMessage>();
		try {
			return deserializer.use(Date.class, DATE_OBJ_FACTORY).deserialize(input,
					PushMessage.class);
		} catch (Exception e) {
			throw new MessageException(e.getMessage(), e);
		}
	}

	public String formatMessage(String message) {
		return JSONFormatter.format(message);
	}

	@Override
	public String createControlResponseMessage(CtrlResponseMessage msg) {
		return jsonSerializer.deepSerialize(msg);
	}
}
