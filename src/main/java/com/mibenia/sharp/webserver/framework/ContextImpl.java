/*
 * Mutable per-request Context built by ControllerManager.invokeMethod. Setters first load the
 * parameter map, servlet request, query string and path objects. The controller then reads
 * parameters and writes model entries and a view, which DispatchServlet later renders. Every typed
 * getter goes through getAsString, so each reads only the first value of a parameter.
 */
package com.mibenia.sharp.webserver.framework;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ContextImpl implements Context {
	private HttpServletRequest servletRequest;

	/**
	 * Must be set by setParameterMap before any getter, since getAsString and getAsStrings
	 * dereference it directly.
	 */
	private Map<String, String[]> parameterMap;

	/**
	 * Model data for the view; put returns this so calls can chain, and a repeated key replaces
	 * the earlier value.
	 */
	private Map<String, Object> modelMap = new HashMap<String, Object>();

	private View view;

	private Object[] viewParameters;

	/**
	 * Path segments after the method name; starts empty and may become null through setObjects,
	 * which object() and objects() both tolerate.
	 */
	private String[] objects = new String[0];;

	private String charsetEncoding;
	private String contentType;

	private String query;

	private Exception exception;

	/**
	 * Shared zero-length array that objects() returns in place of null.
	 */
	private static final String[] EMPTY_OBJECT = new String[0];

	/**
	 * Protected, so instances come from this package or from subclasses.
	 */
	protected ContextImpl() {
	}

	public void setServletRequest(HttpServletRequest servletRequest) {
		this.servletRequest = servletRequest;
	}

	public void setParameterMap(Map<String, String[]> parameterMap) {
		this.parameterMap = parameterMap;
	}

	@Override
	public String object() {
		if (objects == null)
			return null;
		// For example, path /ctx/res/user/show/7/8 gives objects {"7","8"}, so this returns "7".
		return objects.length > 0 ? objects[0] : null;
	}

	@Override
	public String[] objects() {
		return objects == null ? EMPTY_OBJECT : objects;
	}

	public void setObjects(String[] objects) {
		this.objects = objects;
	}

	@Override
	public HttpServletRequest req() {
		return servletRequest;
	}

	@Override
	public Object[] viewParameters() {
		return viewParameters;
	}

	@Override
	public Object viewParameter() {
		if (viewParameters == null)
			return null;
		// First argument given to a view(...) call; view(path) stores the path here; null when
		// none were given.
		return viewParameters.length == 0 ? null : viewParameters[0];
	}

	@Override
	public View view() {
		return view;
	}

	@Override
	public String charsetEncoding() {
		return charsetEncoding;
	}

	@Override
	public void charsetEncoding(String charsetEncoding) {
		this.charsetEncoding = charsetEncoding;
	}

	@Override
	public String contentType() {
		return contentType;
	}

	@Override
	public void contentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public Context put(String key, Object value) {
		modelMap.put(key, value);
		return this;
	}

	@Override
	public View view(int viewType, Object... parameter) {
		// Resolves the numeric type through ViewManager; an unknown type throws, and on that path
		// viewParameters is left unchanged.
		this.view = ViewManager.get().view(viewType);
		if (this.view == null) {
			throw new IllegalArgumentException("bad view type:" + viewType);
		}
		viewParameters = parameter;
		return view;
	}

	@Override
	public Map<String, Object> modelMap() {
		return modelMap;
	}

	@Override
	public View view(View view, Object... viewParameter) {
		// Replaces any view already chosen; ControllerManager calls this with a returned View only
		// when none was set during the call.
		this.view = view;
		viewParameters = viewParameter;
		return view;
	}

	@Override
	public HttpSession session() {
		// getSession() creates a session when the request has none, while session(false) returns
		// null instead.
		return req().getSession();
	}

	@Override
	public HttpSession session(boolean create) {
		return req().getSession(create);
	}

	@Override
	public Object get(String key) {
		return modelMap.get(key);
	}

	@Override
	public Exception exception() {
		return exception;
	}

	public void setException(Exception throwable) {
		this.exception = throwable;
	}

	@Override
	public String query() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	@Override
	public View view(String staticResource) {
		// The resource path travels as the single view parameter, so viewParameter() returns it.
		viewParameters = new Object[1];
		viewParameters[0] = staticResource;
		this.view = ViewManager.get().staticResourceView();
		return view;
	}

	@Override
	public String getAsString(String key) {
		String[] ss = parameterMap.get(key);
		// Only the first value counts: ?id=3&id=4 yields "3". A missing key yields null, which
		// each typed getter maps to null, the default, or an exception.
		return ss == null ? null : ss[0];
	}

	@Override
	public String getAsString(String key, String defaultValue) {
		String v = getAsString(key);
		return  v == null ? defaultValue : v;
	}

	@Override
	public String getAsString(boolean required, String key) {
		String v = getAsString(key);
		if(v == null) {
			throw new IllegalArgumentException("key:" + key + " required.");
		}
		return v;
	}

	@Override
	public Integer getAsInt(String key) {
		String v = getAsString(key);
		// valueOf parses a present value, so a non-numeric value such as "abc" throws
		// NumberFormatException rather than falling back to null or the default.
		return v == null ? null : Integer.valueOf(v);
	}

	@Override
	public Integer getAsInt(String key, Integer defaultValue) {
		String v = getAsString(key);
		return v == null ? defaultValue : Integer.valueOf(v);
	}

	@Override
	public Integer getAsInt(boolean required, String key) {
		String v = getAsString(key);
		if(v == null) {
			throw new IllegalArgumentException("key:" + key + " required.");
		}
		return Integer.valueOf(v);
	}

	@Override
	public Double getAsDouble(String key) {
		String v = getAsString(key);
		return v == null ? null : Double.valueOf(v);
	}

	@Override
	public Double getAsDouble(String key, Double defaultValue) {
		String v = getAsString(key);
		return v == null ? defaultValue : Double.valueOf(v);
	}

	@Override
	public Double getAsDouble(boolean required, String key) {
		String v = getAsString(key);
		if(v == null) {
			throw new IllegalArgumentException("key:" + key + " required.");
		}
		return Double.valueOf(v);
	}

	@Override
	public Float getAsFloat(String key) {
		String v = getAsString(key);
		return v == null ? null : Float.valueOf(v);
	}

	@Override
	public Float getAsFloat(String key, Float defaultValue) {
		String v = getAsString(key);
		return v == null ? defaultValue : Float.valueOf(v);
	}

	@Override
	public Float getAsFloat(boolean required, String key) {
		String v = getAsString(key);
		if(v == null) {
			throw new IllegalArgumentException("key:" + key + " required.");
		}
		return Float.valueOf(v);
	}

	@Override
	public Long getAsLong(String key) {
		String v = getAsString(key);
		return v == null ? null : Long.valueOf(v);
	}

	@Override
	public Long getAsLong(String key, Long defaultValue) {
		String v = getAsString(key);
		return v == null ? defaultValue : Long.valueOf(v);
	}

	@Override
	public Long getAsLong(boolean required, String key) {
		String v = getAsString(key);
		if(v == null) {
			throw new IllegalArgumentException("key:" + key + " required.");
		}
		return Long.valueOf(v);
	}

	@Override
	public Boolean getAsBoolean(String key) {
		String v = getAsString(key);
		// Boolean.valueOf never throws: "true" in any letter case gives TRUE, and anything else,
		// such as "yes", gives FALSE.
		return v == null ? null : Boolean.valueOf(v);
	}

	@Override
	public Boolean getAsBoolean(String key, Boolean defaultValue) {
		String v = getAsString(key);
		return v == null ? defaultValue : Boolean.valueOf(v);
	}

	@Override
	public Boolean getAsBoolean(boolean required, String key) {
		String v = getAsString(key);
		if(v == null) {
			throw new IllegalArgumentException("key:" + key + " required.");
		}
		return Boolean.valueOf(v);
	}

	@Override
	public String[] getAsStrings(String key) {
		// All values of the parameter, or null when it is absent.
		return parameterMap.get(key);
	}

	@Override
	public String forwardFor() {
		// Uses the X-Forwarded-For header as sent, which can list several comma-separated
		// addresses, and falls back to the socket peer address when the header is missing.
		String forward = servletRequest.getHeader("X-Forwarded-For");
		if (forward == null) {
			return servletRequest.getRemoteAddr();
		}
		return forward;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Shallow copy: callers can add or remove keys without touching the context's map, but the
		// value arrays are shared.
		return new HashMap<String, String[]>(parameterMap);
	}

	@Override
	public Exception clearException() {
		// Reads and resets in one step. A controller's error() can take the exception this way and
		// keep DispatchServlet from turning it into a ServletException.
		Exception target = exception;
		exception = null;
		return target;
	}
}
