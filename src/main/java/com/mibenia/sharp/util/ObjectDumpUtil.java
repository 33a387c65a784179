/*
 * Renders an object as text. Null, JDK and simple value types go through String.valueOf, and
 * arrays print as a bracketed, comma-separated list. Any other object prints its class name, then
 * one tab-indented name=value line per instance field.
 */
package com.mibenia.sharp.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * 打印对象,每个属性一行
 *
 */
public class ObjectDumpUtil {

	private ObjectDumpUtil() {
	}

	public static String dumpInColumn(Object o) {
		if (o == null) {
			return "null";
		}
		Class<?> clazz = o.getClass();
		if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean || o instanceof Character
				|| o instanceof Date || o instanceof Enum || o instanceof Collection || o instanceof Map
				|| o instanceof Class || clazz.getName().startsWith("java.")) {
			return String.valueOf(o);
		}
		if (clazz.isArray()) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < Array.getLength(o); i++) {
				sb.append(i == 0 ? "" : ", ").append(Array.get(o, i));
			}
			return sb.append("]").toString();
		}
		StringBuilder sb = new StringBuilder(clazz.getName()).append("\n");
		// Walks from the runtime class up to, but not including, Object, so subclass fields come
		// first; values use their own toString rather than being dumped again, and a field that
		// cannot be read shows as ?.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					f.setAccessible(true);
					sb.append("\t").append(f.getName()).append("=").append(f.get(o)).append("\n");
				} catch (Exception e) {
					sb.append("\t").append(f.getName()).append("=?\n");
				}
			}
		}
		return sb.toString();
	}
}
