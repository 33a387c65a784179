/*
 * Formats sessions, call arguments and return values as framed text blocks for logging.
 * ObjectDumpUtil.dumpInColumn renders each individual value.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.util.ObjectDumpUtil;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 
 * 打印工具
 * 
 */
public class DumpUtil {
	/**
	 * Maximum number of entries printed for a collection or map.
	 */
	private static final int MAX_SIZE = 5;

	private DumpUtil() {
	}

	/**
	 * 打印session的信息
	 * @param as session对象
	 * @return 打印内容
	 */
	public static String dumpSessionInfo(ActionSession as) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n--------------------------------------------------------\n");
		sb.append(as);
		sb.append("\n--------------------------------------------------------\n");
		return sb.toString();
	}

	/**
	 * 打印调用参数
	 * @param callToken 调用描述
	 * @param args 参数
	 * @return 打印内容
	 */
	public static String dumpParameter(String callToken, Object[] args) {
		// With null args, only the method line is printed between the frames. Otherwise each
		// argument is printed with its index, e.g. "args[0]:".
		StringBuilder sb = new StringBuilder();
		sb.append("\n--------------------------------------------------------\n");
		sb.append("InvokeMethod:" + callToken + "\n");
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				sb.append("args[" + i + "]:" + ObjectDumpUtil.dumpInColumn(args[i]) + "\n");
			}
		}
		sb.append("--------------------------------------------------------\n");
		return sb.toString();
	}

	/**
	 * 打印对象
	 * @param callToken 调用描述
	 * @param o 对象
	 * @return 打印内容
	 */
	public static String dumpObject(String callToken, Object o) {
		StringBuilder sb = new StringBuilder();
		sb.append("\n--------------------------------------------------------\n");
		sb.append("InvokeMethod:" + callToken + " ret\n");
		if (o == null) {
			sb.append("\t<NULL>\n");
		} else if (o instanceof Collection) {
			Collection<?> list = (Collection<?>) o;
			int i = 0;
			sb.append("Collection Size:" + list.size());
			// Prints the size, then stops after MAX_SIZE entries. For an 8-element list, i reaches
			// 5 after element 4, so the loop breaks and elements 5 to 7 are left out.
			for (Object element : list) {
				sb.append("\tCollection[" + (i++) + "]:" + ObjectDumpUtil.dumpInColumn(element) + "\n");
				if (i >= MAX_SIZE)
					break;
			}
		} else if (o instanceof Map) {
			Map<?, ?> theMap = (Map<?, ?>) o;
			int i = 0;
			sb.append("Map Size:" + theMap.size());
			for (Map.Entry<?, ?> e : theMap.entrySet()) {
				sb.append("\tMap[" + (i++) + "]:" + ObjectDumpUtil.dumpInColumn(e.getKey()) + ":" + ObjectDumpUtil.dumpInColumn(e.getValue()) + "\n");
				if (i >= MAX_SIZE)
					break;
			}
		} else if (o.getClass().isArray()) {
			// Unlike collections and maps, arrays have no cap, and every element is printed.
			int length = Array.getLength(o);
			for (int i = 0; i < length; i++)
				sb.append("\tArray[" + i + "]\t" + ObjectDumpUtil.dumpInColumn(Array.get(o, i)) + "\n");
		} else
			sb.append("\t" + ObjectDumpUtil.dumpInColumn(o) + "\n");
		sb.append("--------------------------------------------------------\n");
		return sb.toString();
	}
}
