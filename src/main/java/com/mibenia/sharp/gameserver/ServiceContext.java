/*
 * Gives a service its session, its container and a string-keyed value map. put stores a value, and
 * each getAs method reads one back as a typed value. Every type has three lookups: by key alone,
 * by key with a throwExceptionIfNull flag, and by key with a default value.
 */
package com.mibenia.sharp.gameserver;

public interface ServiceContext {
	GameSession getSession();

	GameContainer getContainer();

	void put(String key, Object val);

	String getAsString(String key);

	String getAsString(boolean throwExceptionIfNull, String key);

	String getAsString(String key, String defaultValue);

	Integer getAsInt(String key);

	Integer getAsInt(boolean throwExceptionIfNull, String key);

	Integer getAsInt(String key, Integer defaultValue);

	Long getAsLong(String key);

	Long getAsLong(boolean throwExceptionIfNull, String key);

	Long getAsLong(String key, Long defaultValue);

	Double getAsDouble(String key);

	Double getAsDouble(boolean throwExceptionIfNull, String key);

	Double getAsDouble(String key, Double defaultValue);

	Float getAsFloat(String key);

	Float getAsFloat(boolean throwExceptionIfNull, String key);

	Float getAsFloat(String key, Float defaultValue);

	Boolean getAsBoolean(String key);

	Boolean getAsBoolean(boolean throwExceptionIfNull, String key);

	Boolean getAsBoolean(String key, Boolean defaultValue);
}
