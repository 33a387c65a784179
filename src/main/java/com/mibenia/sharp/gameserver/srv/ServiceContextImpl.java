/*
 * Wraps one game request and its response so that a service method can read typed request
 * parameters and write result values. Every getter starts from the raw string returned by the
 * request's getParameter. The numeric and boolean getters treat a null or whitespace-only value as
 * absent. Each type has three overloads: the plain form returns null when the value is absent, the
 * require form throws only when the parameter is null, and the default form returns the supplied
 * default. Writes go to the response, and the session and container come from the request.
 */
package com.mibenia.sharp.gameserver.srv;

import com.mibenia.sharp.gameserver.GameContainer;
import com.mibenia.sharp.gameserver.GameRequest;
import com.mibenia.sharp.gameserver.GameResponse;
import com.mibenia.sharp.gameserver.GameSession;
import com.mibenia.sharp.gameserver.ServiceContext;

/**
 * 请求上下文信息 用于取请求参数并写入响应
 */
public class ServiceContextImpl implements ServiceContext {
	private GameRequest gameletRequest;
	private GameResponse gameletResponse;

	public ServiceContextImpl(GameRequest gameletRequest, GameResponse gameletResponse) {
		this.gameletRequest = gameletRequest;
		this.gameletResponse = gameletResponse;
	}

	@Override
	public String getAsString(String key) {
		return gameletRequest.getParameter(key);
	}

	@Override
	public String getAsString(boolean require, String key) {
		// The require check rejects only a missing parameter, so an empty or blank string is
		// returned as it is.
		String v = getAsString(key);
		if (require && v == null) {
			throw new IllegalArgumentException("key:" + key + " can not be null.");
		}
		return v;
	}

	@Override
	public String getAsString(String key, String defaultValue) {
		String v = gameletRequest.getParameter(key);
		return v == null ? defaultValue : v;
	}

	@Override
	public Integer getAsInt(String key) {
		String value = gameletRequest.getParameter(key);
		// The value is trimmed only for the emptiness check, not for parsing. For example, "" or "
		// " gives null, "12" gives 12, and " 12" or "abc" throws NumberFormatException.
		return value == null || value.trim().length() == 0 ? null : Integer.valueOf(value);
	}

	@Override
	public Integer getAsInt(boolean require, String key) {
		String v = gameletRequest.getParameter(key);
		// A blank but present value passes the require check and still yields null, so
		// require=true does not guarantee a non-null result.
		if (require && v == null) {
			throw new IllegalArgumentException("key:" + key + " can not be null.");
		}
		return v == null || v.trim().length() == 0 ? null : Integer.valueOf(v);
	}

	@Override
	public Integer getAsInt(String key, Integer defaultValue) {
		String v = gameletRequest.getParameter(key);
		// The default applies only to null or blank text. Otherwise the parameter is read again
		// through getAsInt(key), so unparsable text still throws rather than falling back to the
		// default.
		return v == null || v.trim().length() == 0 ? defaultValue : getAsInt(key);
	}

	@Override
	public Double getAsDouble(String key) {
		String v = gameletRequest.getParameter(key);
		// Double.valueOf ignores leading and trailing whitespace, so unlike the Integer and Long
		// getters, " 1.5" parses to 1.5.
		return v == null || v.trim().length() == 0 ? null : Double.valueOf(v);
	}

	@Override
	public Double getAsDouble(boolean require, String key) {
		String v = gameletRequest.getParameter(key);
		if (require && v == null) {
			throw new IllegalArgumentException("key:" + key + " can not be null.");
		}
		return v == null || v.trim().length() == 0 ? null : Double.valueOf(v);
	}

	@Override
	public Double getAsDouble(String key, Double defaultValue) {
		String v = gameletRequest.getParameter(key);
		return v == null || v.trim().length() == 0 ? defaultValue : getAsDouble(key);
	}

	@Override
	public Float getAsFloat(String key) {
		String v = gameletRequest.getParameter(key);
		// Float.valueOf also ignores surrounding whitespace. A value outside the float range
		// becomes infinity instead of throwing.
		return v == null || v.trim().length() == 0 ? null : Float.valueOf(v);
	}

	@Override
	public Float getAsFloat(boolean require, String key) {
		String v = gameletRequest.getParameter(key);
		if (require && v == null) {
			throw new IllegalArgumentException("key:" + key + " can not be null.");
		}
		return v == null || v.trim().length() == 0 ? null : Float.valueOf(v);
	}

	@Override
	public Float getAsFloat(String key, Float defaultValue) {
		String v = gameletRequest.getParameter(key);
		return v == null || v.trim().length() == 0 ? defaultValue : getAsFloat(key);
	}

	@Override
	public Boolean getAsBoolean(String key) {
		String v = gameletRequest.getParameter(key);
		// Boolean.valueOf gives true only for "true" in any letter case. Any other non-blank text,
		// such as "1" or "yes", gives false and never throws.
		return v == null || v.trim().length() == 0 ? null : Boolean.valueOf(v);
	}

	@Override
	public Boolean getAsBoolean(boolean require, String key) {
		String v = gameletRequest.getParameter(key);
		if (require && v == null) {
			throw new IllegalArgumentException("key:" + key + " can not be null.");
		}
		return v == null || v.trim().length() == 0 ? null : Boolean.valueOf(v);
	}

	@Override
	public Boolean getAsBoolean(String key, Boolean defaultValue) {
		String v = gameletRequest.getParameter(key);
		return v == null || v.trim().length() == 0 ? defaultValue : getAsBoolean(key);
	}

	@Override
	public Long getAsLong(String key) {
		String v = gameletRequest.getParameter(key);
		// As with int, untrimmed text or a number outside the long range throws
		// NumberFormatException.
		return v == null || v.trim().length() == 0 ? null : Long.valueOf(v);
	}

	@Override
	public Long getAsLong(boolean require, String key) {
		String v = gameletRequest.getParameter(key);
		if (require && v == null) {
			throw new IllegalArgumentException("key:" + key + " can not be null.");
		}
		return v == null || v.trim().length() == 0 ? null : Long.valueOf(v);
	}

	@Override
	public Long getAsLong(String key, Long defaultValue) {
		String v = gameletRequest.getParameter(key);
		return v == null || v.trim().length() == 0 ? defaultValue : getAsLong(key);
	}

	@Override
	public void put(String key, Object value) {
		// Response values are keyed by name, and this class does no checking of its own on the key
		// or the value.
		this.gameletResponse.setResponse(key, value);
	}

	@Override
	public GameSession getSession() {
		return gameletRequest.getSession();
	}

	@Override
	public GameContainer getContainer() {
		return gameletRequest.getContainer();
	}

}
