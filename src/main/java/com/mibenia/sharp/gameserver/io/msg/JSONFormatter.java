/*
 * Reindents JSON in one pass, tracking nesting depth and whether the cursor is inside a quoted
 * string. Brackets and commas start new indented lines, colons get a trailing space, and
 * whitespace outside strings is dropped.
 */
package com.mibenia.sharp.gameserver.io.msg;

/**
 * 把一行JSON缩进成多行,只用于调试日志 <br>
 * 不做校验:格式不对的输入照样逐字输出,不抛异常
 */
public class JSONFormatter {
	private static final String INDENT = "  ";

	private JSONFormatter() {
	}

	public static String format(String json) {
		if (json == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(json.length() * 2);
		int level = 0;
		boolean inString = false;
		char quote = 0;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				sb.append(c);
				// A backslash copies the next character without examining it, so an escaped quote
				// does not end the string.
				if (c == '\\' && i + 1 < json.length()) {
					sb.append(json.charAt(++i));
				} else if (c == quote) {
					inString = false;
				}
				continue;
			}
			switch (c) {
			case '"':
			case '\'':
				inString = true;
				quote = c;
				sb.append(c);
				break;
			// For {"a":[1,2]}, the lines come out as {, then "a": [ at two spaces, 1, and 2 at
			// four spaces, ] at two spaces, and } at the margin.
			case '{':
			case '[':
				sb.append(c);
				newLine(sb, ++level);
				break;
			case '}':
			case ']':
				// Depth never drops below 0, so an unmatched closing bracket outdents only to the
				// margin.
				level = Math.max(0, level - 1);
				newLine(sb, level);
				sb.append(c);
				break;
			case ',':
				sb.append(c);
				newLine(sb, level);
				break;
			case ':':
				sb.append(": ");
				break;
			default:
				if (!Character.isWhitespace(c)) {
					sb.append(c);
				}
				break;
			}
		}
		return sb.toString();
	}

	private static void newLine(StringBuilder sb, int level) {
		sb.append('\n');
		for (int i = 0; i < level; i++) {
			sb.append(INDENT);
		}
	}
}
