/*
 * Splits the request URI, after the context path, into resource root, controller, method and
 * trailing objects. It carries those parts to ControllerManager together with the parameter map,
 * query string, request and response. Parsing happens once in the constructor; only query and
 * objects can change afterwards.
 */
package com.mibenia.sharp.webserver.framework;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该对象解析URL为URI,去掉contextPath后分解为ResourceRoot/Controller/Method/Object<br>
 * 及 /contextPath/res/user/signin/aaa => res:资源根, user:类, signin:方法, aaa:参数
 * 
 */
class HttpRequestInfo {

	private HttpServletRequest req;

	private HttpServletResponse rsp;

	private String contextPath;

	private String resourceRoot;

	private String controller;

	private String method;

	private String[] objects;

	private String requestURL;

	private String query;

	private Map<String, String[]> parameterMap = new HashMap<String, String[]>();	

	/**
	 * The url argument is the request URI, not the full URL; compute() reads req, so the
	 * assignments must come before it.
	 */
	public HttpRequestInfo(String contextPath, String url,Map<String, String[]>parameterMap, HttpServletRequest req, HttpServletResponse rsp) {
		this.contextPath = contextPath;
		this.requestURL = url;
		this.req = req;
		this.rsp = rsp;
		this.parameterMap = parameterMap;
		compute();
	}

	private void compute() {
		query = req.getQueryString();
		// Cuts at the first occurrence of the context path; with an empty context path indexOf
		// returns 0 and the whole URI is used.
		int indexOfContextPath = requestURL.indexOf(contextPath);
		String resource = requestURL.substring(indexOfContextPath +contextPath.length());
		// For /app/res/user/signin/a/b with context /app, split gives ["", "res", "user",
		// "signin", "a", "b"]. Index 0 is the empty piece before the leading slash, so objects
		// become {"a","b"}. A trailing slash adds nothing, since split drops trailing empty
		// strings.
		String[] array = resource.split("/");
		if (array.length >= 2) {
			resourceRoot = array[1];
		}
		if (array.length >= 3) {
			controller = array[2];
		}
		if (array.length >= 4) {
			method = array[3];
		}
		if (array.length >= 5) {
			objects = new String[array.length - 4];
			for (int i = 0; i < objects.length; i++) {
				objects[i] = array[4 + i];
			}
		}
	}

	public HttpServletRequest req() {
		return req;
	}

	public HttpServletResponse rsp() {
		return rsp;
	}

	public String contextPath() {
		return contextPath;
	}

	public String controller() {
		return controller;
	}

	public String method() {
		return method;
	}

	public String requestURL() {
		return requestURL;
	}

	public String[] objects() {
		return objects;
	}

	public Map<String, String[]> parameterMap() {
		return parameterMap;
	}

	public String resourceRoot() {
		return resourceRoot;
	}

	@Override
	public String toString() {
		return "{" + requestURL + "}";
	}

	public String query() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String[] getObjects() {
		return objects;
	}

	public void setObjects(String[] objects) {
		this.objects = objects;
	}
	
	
}
