/*
 * flexjson hook that turns a numeric JSON value into a Date when push messages are read.
 */
package com.mibenia.sharp.gameserver.io.msg;

import flexjson.ObjectBinder;
import flexjson.ObjectFactory;

import java.lang.reflect.Type;
import java.util.Date;

public class DateObjectFactory implements ObjectFactory {
	public Object instantiate(ObjectBinder binder, Object value, Type targetType,
			Class targetClass) {
		// The value is read as milliseconds since the epoch, so 1000 gives one second past it.
		return new Date(Long.valueOf(value.toString()));
	}
}
