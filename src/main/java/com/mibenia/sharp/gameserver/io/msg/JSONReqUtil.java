/*
 * Hand-written scanner that pulls the request id, service id, date and parameter pairs out of a
 * flat JSON-like request line without building a tree. It walks the characters once, gathering
 * text between matching quotes into a buffer. Flags remember whether the last finished string was
 * a key and which field the next value belongs to. Single or double quotes are both accepted, and
 * anything outside quotes other than structure characters is ignored, so unquoted numbers or
 * literals are never captured.
 */
package com.mibenia.sharp.gameserver.io.msg;

import java.util.Date;

public class JSONReqUtil {
	private static final String DATE = "d";
	private static final String SERVICE_ID = "si";
	private static final String REQUEST_ID = "ri";
	private static final String PARAMETERS = "rps";

	private JSONReqUtil() {
	}

	/**
	 * Maps the character after a backslash to what it stands for; any other character, including
	 * u, raises JSONException.
	 */
	private static char getEscapeValue(char next) throws JSONException {
		switch (next) {
		case '"':
			return '"';
		case '\\':
			return '\\';
		case '/':
			return '/';
		case 'n':
			return '\n';
		case 'r':
			return '\r';
		case 't':
			return '\t';
		case 'b':
			return '\b';
		case 'f':
			return '\f';
		default:
			throw new JSONException("bad format:\\" + next);
		}
	}

	public static RequestMessage createRequestMessage(String json)
			throws JSONException {
		RequestMessage msg = new RequestMessage();
		char array[] = json.toCharArray();
		StringBuilder sb = new StringBuilder();
		boolean inString = false;
		char quote = 0;
		boolean inObject = false;
		boolean startServiceId = false;
		boolean startRequestId = false;
		boolean startDate = false;
		boolean startParameter = false;
		String parameterKey = "";
		boolean startValue = false;
		// Example: {"si":"Room.join","ri":"7","d":"1000","rps":{"room":"3"}} yields si Room.join,
		// ri 7, a date 1000 ms past the epoch, and one parameter [room, 3].
		for (int i = 0; i < array.length; i++) {
			char c = array[i];
			switch (c) {
			case '\"':
			case '\'':
				if (!inObject) {
					throw new JSONException("bad format,missing {/" + json);
				}
				// A quote of the other kind inside a string is kept as text, so 'say "hi"' keeps
				// its double quotes.
				if (inString && c != quote) {
					sb.append(c);
					break;
				}
				inString = !inString;
				quote = c;
				// On the closing quote the buffer holds the whole string and is cleared for the
				// next one.
				if (!inString) {
					String str = sb.toString();
					sb.delete(0, sb.length());
					// A string not preceded by a colon is a key; the four reserved names count
					// only before rps starts, after which every key, even "si" or "d", becomes a
					// parameter name.
					if (!startValue) {
						if (str.equals(REQUEST_ID) && !startParameter) {
							startRequestId = true;
						} else if (str.equals(SERVICE_ID) && !startParameter) {
							startServiceId = true;
						} else if (str.equals(DATE) && !startParameter) {
							startDate = true;
						} else if (str.equals(PARAMETERS) && !startParameter) {
							startParameter = true;
						} else {
							parameterKey = str;
						}
					} else {
						// After a colon the string is the value for whichever field flag is set;
						// startParameter is never cleared, so once rps begins every later value
						// pairs with the last key.
						startValue = false;
						if (startRequestId) {
							msg.setRi(str);
							startRequestId = false;
						} else if (startServiceId) {
							msg.setSi(str);
							startServiceId = false;
						} else if (startDate) {
							// The date must be a quoted decimal count of milliseconds; a
							// non-number throws NumberFormatException, which passes the factories'
							// JSONException handlers and reaches the caller.
							msg.setD(new Date(Long.parseLong(str)));
							startDate = false;
						} else if (startParameter) {
							msg.getRps().add(new String[] { parameterKey, str });
						}
					}
				}
				break;
			case '{':
				if (inString) {
					sb.append(c);
				} else {
					// Entering the rps object resets startValue, which the colon before it had
					// set.
					inObject = true;
					startValue = false;
				}
				break;
			case '}':
				if (inString) {
					sb.append(c);
				} else {
					// Closing braces and commas only check that some object was opened; nesting
					// depth is not tracked.
					if (!inObject) {
						throw new JSONException("bad format,missing {/" + json);
					}
				}
				break;
			case ',':
				if (inString) {
					sb.append(c);
				} else {
					if (!inObject) {
						throw new JSONException("bad format,missing {/" + json);
					}
				}
				break;
			case ':':
				if (inString) {
					sb.append(c);
				} else {
					if (!inObject) {
						throw new JSONException("bad format,missing {/" + json);
					}
					// The next closed string completes a key/value pair.
					startValue = true;
				}
				break;
			case '\\':
				if (!inObject) {
					throw new JSONException("bad format,missing {/" + json);
				}
				// A trailing backslash has no character to escape.
				if (i + 1 == array.length) {
					throw new JSONException("bad format,missing next char./"
							+ json);
				}
				char next = array[i + 1];
				sb.append(getEscapeValue(next));
				// Skips the escaped character so it is not read again as a quote or structure
				// character.
				i++;
				break;
			default:
				if (!inObject) {
					throw new JSONException("bad format,missing {/" + json);
				}
				// Outside a string, whitespace, digits and letters are skipped.
				if (inString) {
					sb.append(c);
				}
				break;
			}
		}
		return msg;
	}
}
