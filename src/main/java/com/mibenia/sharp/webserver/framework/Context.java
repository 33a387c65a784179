/*
 * Per-request state handed to controller methods: typed reads of request parameters, the path
 * segments after the method name, a model map for view data, response content type and charset,
 * any exception caught during the call, and the chosen view with its parameters. ContextImpl is
 * the implementation that ControllerManager fills in before the controller runs.
 */
package com.mibenia.sharp.webserver.framework;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface Context {
	HttpServletRequest req();

	HttpSession session();

	HttpSession session(boolean create);

	String getAsString(String key);

	String getAsString(String key, String defaultValue);

	/**
	 * The required flag only selects this overload; ContextImpl throws IllegalArgumentException
	 * when the key is absent, whatever the flag's value.
	 */
	String getAsString(boolean required,String key);

	Integer getAsInt(String key);

	Integer getAsInt(String key, Integer defaultValue);

	Integer getAsInt(boolean required, String key);

	Double getAsDouble(String key);

	Double getAsDouble(String key, Double defaultValue);

	Double getAsDouble(boolean required, String key);

	Float getAsFloat(String key);

	Float getAsFloat(String key, Float defaultValue);

	Float getAsFloat(boolean required, String key);

	Long getAsLong(String key);

	Long getAsLong(String key, Long defaultValue);

	Long getAsLong(boolean required, String key);

	Boolean getAsBoolean(String key);

	Boolean getAsBoolean(String key, Boolean defaultValue);

	Boolean getAsBoolean(boolean required, String key);

	String[] getAsStrings(String key);

	Map<String, String[]> getParameterMap();

	String query();

	String object();

	String[] objects();

	Context put(String key, Object value);

	Object get(String key);

	Map<String, Object> modelMap();

	String contentType();

	String charsetEncoding();

	void contentType(String contentType);

	void charsetEncoding(String charsetEncoding);

	Exception exception();
	Exception clearException();
	
	View view();

	View view(int viewType, Object... parameter);

	View view(View view, Object... viewParameter);

	View view(String staticResource);

	Object[] viewParameters();

	Object viewParameter();

	String forwardFor();
}
