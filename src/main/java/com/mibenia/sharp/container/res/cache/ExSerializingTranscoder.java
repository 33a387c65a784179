/*
 * Memcached transcoder whose deserialize step resolves classes through a given class loader. It
 * falls back to the normal resolution when that loader lacks a class.
 */
package com.mibenia.sharp.container.res.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import net.rubyeye.xmemcached.transcoders.SerializingTranscoder;

/**
 * 使用指定classloader(应用的classloader)反序列化对象的Transcoder
 */
public class ExSerializingTranscoder extends SerializingTranscoder {
	private ClassLoader classLoader;

	public ExSerializingTranscoder(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	@Override
	protected Object deserialize(byte[] in) {
		if (in == null) {
			return null;
		}
		try {
			ObjectInputStream is = new ObjectInputStream(new ByteArrayInputStream(in)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						// initialize=false loads the class without running its static
						// initializers; a class the given loader cannot find goes to the stream's
						// default resolution.
						return Class.forName(desc.getName(), false, classLoader);
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			};
			try {
				return is.readObject();
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// Any failure, a missing class included, is logged and decoded as null, so callers
			// cannot tell a bad payload from an absent value.
			log.error("Caught exception decoding " + in.length + " bytes of data", e);
			return null;
		}
	}
}
