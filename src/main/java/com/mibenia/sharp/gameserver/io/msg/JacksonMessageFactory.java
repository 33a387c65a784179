/*
 * MessageFactory that writes outgoing messages with a Jackson ObjectMapper and parses requests
 * with the same JSONReqUtil scanner as JSONMessageFactory, so request handling matches between the
 * two. Properties whose value is null are left out of the output. Serialization failures are
 * rethrown unchecked, since the interface methods declare no exceptions.
 */
package com.mibenia.sharp.gameserver.io.msg;

import java.io.StringWriter;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class JacksonMessageFactory implements MessageFactory {
	/**
	 * One mapper serves every call; it is configured once in the constructor before any use.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	public JacksonMessageFactory() {
		mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES,
				false);
	}

	@Override
	public RequestMessage createRequestMessage(String input)
			throws MessageException {
		if (input == null) {
			return null;
		}
		try {
			return JSONReqUtil.createRequestMessage(input);
		} catch (JSONException e) {
			throw new MessageException(e.getMessage(), e);
		}
	}

	@Override
	public String createResponseMessage(ResponseMessage msg) {
		StringWriter sw = new StringWriter();
		try {
			mapper.writeValue(sw, msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sw.toString();
	}

	@Override
	public String createPushMessage(PushMessage msg) {
		StringWriter sw = new StringWriter();
		try {
			mapper.writeValue(sw, msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sw.toString();
	}

	@Override
	public String createControlResponseMessage(CtrlResponseMessage msg) {
		StringWriter sw = new StringWriter();
		try {
			mapper.writeValue(sw, msg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sw.toString();
	}

	@Override
	public String formatMessage(String message) {
		return JSONFormatter.format(message);
	}
}
