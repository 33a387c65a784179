/*
 * join comma-joins an array, so {"a","b"} gives a,b and a null array gives an empty string; match
 * needs a non-null input that fits the regex as a whole.
 */
package com.mibenia.sharp.util;

import java.util.regex.Pattern;

/**
 * 字符串工具
 *
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * 用逗号连接,null返回空串
	 */
	public static String join(String[] ss) {
		if (ss == null) {
			return "";
		}
		return String.join(",", ss);
	}

	/**
	 * 整串匹配正则
	 */
	public static boolean match(String regex, String input) {
		return input != null && Pattern.matches(regex, input);
	}
}
