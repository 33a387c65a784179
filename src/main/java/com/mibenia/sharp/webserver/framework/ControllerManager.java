/*
 * Routes one resource root's requests to registered controllers by reflection. registerController
 * stores a controller by name and caches its public handler methods, keyed by declaring class name
 * plus method name or RenameTo value. handleRequest picks the controller from the path and
 * resolves the method, falling back to index. invokeMethod then builds a ContextImpl and runs
 * before, the handler, error and after in turn.
 */
package com.mibenia.sharp.webserver.framework;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerManager {
	private static Logger logger = LoggerFactory.get(ControllerManager.class);

	private static final String DEFAULT_CHARSET_ENCODING = "UTF-8";

	private Map<String, Controller> controllerMap = new ConcurrentHashMap<String, Controller>();

	/**
	 * Keys look like com.x.UserController.signin; findProcessMethod builds the same key from the
	 * runtime class of the controller.
	 */
	private Map<String, Method> processMethodCache = new ConcurrentHashMap<String, Method>();
	/**
	 * Holds public methods taking (Context, Throwable), keyed the same way but never renamed.
	 */
	private Map<String, Method> errorMethodCache = new ConcurrentHashMap<String, Method>();

	private Controller indexController;

	public void registerController(String name, Controller controller) {
		if (name == null || controller == null)
			throw new IllegalArgumentException("name or controller can not be null");

		if (controllerMap.containsKey(name)) {
			logger.warn("controller with name:" + name + " already exists." + "old instance will be override.");
		}
		this.controllerMap.put(name, controller);
		logger.info("register controller:" + name + "[" + controller.getClass() + "]");
		putMethodToCache(controller);
	}

	private void putMethodToCache(Object obj) {
		logger.info("export method from :" + obj.getClass());
		// getDeclaredMethods lists only methods declared on the concrete class, so handlers
		// inherited from a superclass are not registered.
		Method[] methods = obj.getClass().getDeclaredMethods();
		for (Method method : methods) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			int mod = method.getModifiers();
			if (!Modifier.isPublic(mod))
				continue;
			if (Modifier.isAbstract(mod))
				continue;
			// A handler is public, non-abstract and takes exactly one parameter of type Context; a
			// parameter typed ContextImpl or Object does not match.
			if (parameterTypes.length == 1 && parameterTypes[0] == Context.class) {
				// rename
				RenameTo renameAnno = method.getAnnotation(RenameTo.class);
				String methodName = null;
				String className = method.getDeclaringClass().getName();
				if (renameAnno == null) {
					methodName = className + "." + method.getName();
				} else {
					// With @RenameTo("login") on signin(Context), the path segment "login" reaches
					// the method and "signin" no longer does.
					methodName = className + "." + renameAnno.value();
				}
				cacheMethod(processMethodCache, methodName, method);
			}
			if (parameterTypes.length == 2 && parameterTypes[0] == Context.class && parameterTypes[1] == Throwable.class) {
				String methodName = method.getDeclaringClass().getName() + "." + method.getName();
				cacheMethod(errorMethodCache, methodName, method);
			}
		}
	}

	private void cacheMethod(Map<String, Method> methodCache, String methodName, Method m) {
		logger.info("cache method:" + methodName);
		// Registering a second instance of the same class logs this warning and replaces the
		// entry.
		if (methodCache.containsKey(methodName)) {
			logger.warn("method :" + methodName + " already exists.replace it");
		}
		methodCache.put(methodName, m);
	}

	public Controller getIndexController() {
		return indexController;
	}

	public void setIndexController(Controller indexController) {
		this.indexController = indexController;
	}

	private Method findProcessMethod(String methodName, Object obj) {
		Class<?> clazz = obj.getClass();
		String signName = clazz.getName() + "." + methodName;
		return processMethodCache.get(signName);
	}

	private Controller findController(String controllerName) {
		// A path with no controller segment, such as /ctx/res, goes to the index controller, which
		// may itself be null.
		if (controllerName == null)
			return indexController;
		if (controllerName != null && controllerMap.containsKey(controllerName)) {
			return controllerMap.get(controllerName);
		} else {
			logger.warn("can not found controler:" + controllerName);
			return null;
		}
	}

	/**
	 * A fresh context for each call. before runs first, then the handler; error runs only if
	 * either threw, and after always runs in finally. The context is returned even after a
	 * failure, so DispatchServlet can see the exception.
	 */
	private Context invokeMethod(Controller controller, Method method, HttpRequestInfo info) {
		ContextImpl c = new ContextImpl();
		c.setParameterMap(info.parameterMap());
		c.setServletRequest(info.req());
		c.setQuery(info.query());
		c.setObjects(info.objects());
		c.charsetEncoding(DEFAULT_CHARSET_ENCODING);
		String callToken = method.getDeclaringClass().getName() + "." + method.getName();
		Object ret = null;
		try {
			logger.info(">>>>>" + callToken);
			controller.before(c);
			ret = method.invoke(controller, c);
			// A returned View is used only when the handler did not already call c.view(...);
			// other return values are ignored.
			if (ret instanceof View) {
				if (c.view() == null) {
					c.view((View) ret);
				}
			}
		} catch (InvocationTargetException e) {
			logger.error("error hanppened when invoke:" + callToken, e.getTargetException());
			// Takes the handler's own exception out of the reflection wrapper and wraps it in a
			// plain Exception, because setException takes Exception and the cause may be an Error.
			c.setException(new Exception(e.getTargetException()));
			controller.error(c);
		} catch (Exception e) {
			logger.error("error hanppened when invoke:" + callToken, e);
			c.setException(e);
			controller.error(c);
		} finally {
			controller.after(c);
			logger.info("<<<<<" + callToken);
		}
		return c;
	}

	protected Context handleRequest(HttpRequestInfo info) {
		Controller controller = findController(info.controller());
		if (controller == null)
			return null;
		// A missing method segment means "index".
		String methodName = info.method() == null ? "index" : info.method();
		Method method = findProcessMethod(methodName, controller);
		if (method == null) {
			// An unknown method name falls back to index, with the segment as the only object:
			// /ctx/res/user/42 calls index with object() "42", dropping any later segments.
			method = findProcessMethod("index", controller);	
			if (method == null) {
				return null;
			} else {
				info.setObjects(new String[]{info.method()});
			}
		}
		return invokeMethod(controller, method, info);
	}

	public Map<String, Controller> getControllerMap() {
		// Copy, so callers cannot register or remove controllers through it.
		return new HashMap<String, Controller>(controllerMap);
	}

}
