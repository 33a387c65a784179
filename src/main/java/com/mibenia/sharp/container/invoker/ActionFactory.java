/*
 * Runs a call described by an Invocation. It maps the target interface to an implementation class,
 * instantiates that class per call, finds the declared method and invokes it reflectively. Around
 * the call it drives three interceptors (log, parameter check, transaction) through beforeInvoke,
 * afterInvoke, onError and endInvoke. It records the call's time and whether it failed in a
 * PerformanceMonitor. Classes are resolved through a replaceable class loader that defaults to the
 * constructing thread's context loader, and primitive types are served from a cache.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.util.PerformanceMonitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ActionFactory{
	private static final Logger logger = LoggerFactory.get(ActionFactory.class);
	//拦截器
	private LogInterceptor logInterceptor = new LogInterceptor();
	private TransactionInterceptor transactionInterceptor = new TransactionInterceptor();
	private ParameterCheckInterceptor parameterCheckInterceptor = new ParameterCheckInterceptor();

	//classloader
	private ClassLoader classLoader;

	//class缓存
	private Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

	//性能监控管理器
	private PerformanceMonitor performanceMonitor;

	/**
	 * Class.forName cannot resolve primitive names such as "int", so these are pre-registered
	 * under their getName keys for getClass.
	 */
	public ActionFactory() {
		//预定义class
		classCache.put(long.class.getName(), long.class);
		classCache.put(long[].class.getName(), long[].class);
		classCache.put(byte[].class.getName(), byte[].class);
		classCache.put(byte.class.getName(), byte.class);
		classCache.put(int.class.getName(), int.class);
		classCache.put(int[].class.getName(), int[].class);
		classCache.put(char.class.getName(), char.class);
		classCache.put(char[].class.getName(), char[].class);
		classCache.put(float.class.getName(), float.class);
		classCache.put(float[].class.getName(), float[].class);
		classCache.put(short.class.getName(), short.class);
		classCache.put(short[].class.getName(), short[].class);
		classCache.put(double.class.getName(), double.class);
		classCache.put(double[].class.getName(), double[].class);
		classCache.put(boolean.class.getName(), boolean.class);
		classCache.put(boolean[].class.getName(), boolean[].class);
		classCache.put(void.class.getName(), void.class);

		classLoader = Thread.currentThread().getContextClassLoader();
		performanceMonitor = new PerformanceMonitor();
	}

	/**
	 * 获得classloader
	 * @return classloader
	 */
	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/**
	 * 设置classloader
	 * @param classLoader 
	 */
	public void setClassLoader(ClassLoader classLoader) {
		logger.info("set classloader:" + classLoader);
		this.classLoader = classLoader;
	}

	/**
	 * 执行调用
	 * @param ip 调用
	 * @return 结果对象
	 */
	public Object invoke(Invocation ip) throws Throwable {
		// In every phase the interceptors run in the fixed order log, parameter check,
		// transaction.
		long startTime = System.currentTimeMillis();
		String methodName = ip.getMethodName();
		Class<?>[] parameterTypes = ip.getParameterTypes();
		Object[] args = ip.getArgs();

		Class<?> clazz = ip.getTargetClass();
		Object obj = getActionObject(clazz, ip);

		Method method = null;
		try {
			// Only methods declared directly on the target class are found, not inherited ones,
			// and the parameter types must match exactly.
			method = clazz.getDeclaredMethod(methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
		}
		if (method == null) {
			StringBuffer sb = new StringBuffer();
			for (Class<?> clz : parameterTypes)
				sb.append(clz.getName() + ",");
			throw new ActionException(5, "can not found method:" + methodName + " with parameterTypes:" + sb);
		}
		// Set before the try, so endInvoke and the monitor in the finally block can always read
		// the method.
		ip.setMethod(method);

		Object ret = null;
		try {
			//beforeInvoke方法
			logInterceptor.beforeInvoke(ip);
			parameterCheckInterceptor.beforeInvoke(ip);
			transactionInterceptor.beforeInvoke(ip);

			// An exception from the target method arrives wrapped in InvocationTargetException and
			// is unwrapped below. An exception from any interceptor, before or after the call,
			// also passes through onError.
			ret = method.invoke(obj, args);
			ip.setRet(ret);
			//执行afterInvoke方法
			logInterceptor.afterInvoke(ip);
			parameterCheckInterceptor.afterInvoke(ip);
			transactionInterceptor.afterInvoke(ip);
			return ret;
		} catch (InvocationTargetException e) {
			throw onError(e.getTargetException(), ip);
		} catch (Throwable e) {
			throw onError(e, ip);
		} finally {
			// Runs on success and failure alike. The monitor key is "SimpleName.methodName", the
			// elapsed milliseconds are narrowed to int, and failure is read from the exception
			// that onError stored.
			long endTime = System.currentTimeMillis();
			ip.setElapseTime(endTime - startTime);
			//执行endInvoke方法
			logInterceptor.endInvoke(ip);
			parameterCheckInterceptor.endInvoke(ip);
			transactionInterceptor.endInvoke(ip);
			performanceMonitor.invokeMethod(clazz.getSimpleName() + "." + ip.getMethod().getName(),(int) ip.getElapseTime(),ip.getException() != null);
		}
	}

	//执行onError方法
	private Throwable onError(Throwable e, Invocation ip) {
		// Stores the exception first so the interceptors and the finally block can see it, then
		// returns it for the caller to rethrow.
		ip.setException(e);
		logInterceptor.onError(ip);
		parameterCheckInterceptor.onError(ip);
		transactionInterceptor.onError(ip);
		return e;
	}

	/**
	 * 获得class对象
	 * @param name 类名 
	 * @return 对应class
	 * @throws ClassNotFoundException
	 */
	public Class<?> getClass(String name) throws ClassNotFoundException {
		Class<?> clazz = classCache.get(name);
		if (clazz != null)
			return clazz;
		return Class.forName(name, false, classLoader);
	}

	//获得接口实例变量
	private Object getActionObject(Class<?> clazz, Invocation ip) throws ActionException {
		// The implementation is found by convention: interface com.x.UserAction maps to
		// com.x.impl.UserActionImpl. A new instance is created with its no-argument constructor on
		// each call.
		String className = clazz.getPackage().getName() + ".impl." + clazz.getSimpleName() + "Impl";
		try {
			Class<?> targetClass = classLoader.loadClass(className);
			Object obj = targetClass.newInstance();
			if (obj == null) {
				logger.error("can not found instance for class:" + clazz);
				throw new ActionException(3, "can not found instance for class:" + clazz);
			}

			// Session-bound actions need a session on the invocation. Without one the call fails
			// with code 1 before any interceptor runs.
			if (obj instanceof SessionAction) {
				SessionAction sa = (SessionAction) obj;
				if (ip.getSession() == null) {
					logger.error("session expired.");
					throw new ActionException(1, "session expired.");
				}	
				sa.setSession(ip.getSession());
			}
			return obj;
		} catch (ActionException e) {
			throw e;
		} catch (Exception e) {
			logger.error("can not found instance for class:" + clazz);
			throw new ActionException(3, "can not found instance for class:" + clazz, e);
		}
	}

	//获得性能管理器
	public PerformanceMonitor getPerformanceMonitor() {
		return performanceMonitor;
	}
}
