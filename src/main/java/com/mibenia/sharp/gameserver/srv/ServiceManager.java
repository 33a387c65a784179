/*
 * Registers game service objects and dispatches requests to their handler methods by reflection.
 * registerService stores each service under its class simple name and indexes its public handlers,
 * which take a single ServiceContext, as "SimpleName.method". executeService resolves the
 * request's service id to a method, finds the owning service from the id prefix, and runs
 * beforeService, the handler and then afterService. Each call is timed into a PerformanceMonitor
 * and wrapped in a pushed logging context. Both maps are plain HashMaps with no locking in this
 * class.
 */
package com.mibenia.sharp.gameserver.srv;

import com.mibenia.sharp.container.biz.BizException;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;
import com.mibenia.sharp.gameserver.GameService;
import com.mibenia.sharp.gameserver.ServiceContext;
import com.mibenia.sharp.gameserver.core.GameRequestImpl;
import com.mibenia.sharp.gameserver.core.GameResponseImpl;
import com.mibenia.sharp.util.PerformanceMonitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManager {
	private static Logger logger = LoggerFactory.get(ServiceManager.class);
	/**
	 * Because the key is the simple name, two classes with the same simple name in different
	 * packages collide, and the second registration throws.
	 */
	private Map<String/* javaName */, GameService> serviceMap = new HashMap<String, GameService>();
	private Map<String/* gameletId */, Method> serviceMethodMap = new HashMap<String, Method>();
	private PerformanceMonitor performanceMonitor = new PerformanceMonitor();

	public void registerService(GameService service) {
		String name = service.getClass().getSimpleName();
		// The duplicate check runs before either map is touched, so a rejected service leaves the
		// registry unchanged.
		if (this.serviceMap.containsKey(name)) {
			throw new IllegalArgumentException("service with name:" + name + " already exists.");
		}
		serviceMap.put(name, service);
		registerServiceMethod(service.getClass());
	}

	private void registerServiceMethod(Class<?> serviceClass) {
		// getDeclaredMethods returns only methods declared on this class, so public handlers
		// inherited from a superclass are not registered.
		Method[] methods = serviceClass.getDeclaredMethods();
		for (Method m : methods) {
			if (!Modifier.isPublic(m.getModifiers())) {
				continue;
			}
			Class<?>[] parameterTypes = m.getParameterTypes();
			// The parameter type must be exactly ServiceContext. A method taking
			// ServiceContextImpl or Object is skipped.
			if (parameterTypes == null || parameterTypes.length != 1 || !parameterTypes[0].equals(ServiceContext.class)) {
				continue;
			}
			// The lifecycle hooks match the handler signature, so they are excluded here to keep
			// them from being dispatched as services.
			if (!m.getName().equals("beforeService") && !m.getName().equals("afterService")) {
				String serviceName = serviceClass.getSimpleName() + "." + m.getName();
				this.serviceMethodMap.put(serviceName, m);
			}
		}
	}

	public void executeService(GameRequestImpl req, GameResponseImpl rsp) throws Throwable {
		// 输出客户端信息
		LoggerFactory.push(req.getSession().getPrincipal() + "@" + req.getSession().getRemoteAddr() + ":" + req.getSession().getRemotePort());

		String serviceId = req.getServiceId();
		String reqId = req.getRequestId();
		// The ids are set on the response before the lookup, so they are already present when an
		// unknown-service exception is thrown.
		rsp.setServiceId(serviceId);
		rsp.setRequestId(reqId);
		final Method m = this.serviceMethodMap.get(serviceId);
		if (m == null) {
			logger.error("can not found service:" + serviceId);
			// This exit happens before the try block, whose finally would otherwise pop the
			// logging context, so the pop must be done here.
			LoggerFactory.pop();
			throw new ServiceException("can not found service:" + serviceId);
		}

		// The service name is the part before the first dot, for example "ShopService.buy" gives
		// "ShopService". Every registered method key contains such a prefix.
		final GameService service = this.serviceMap.get(serviceId.substring(0, serviceId.indexOf('.')));
		ServiceContext context = new ServiceContextImpl(req, rsp);

		// Timing starts before beforeService and ends after afterService, so both hooks count
		// toward the recorded time.
		long startTime = System.currentTimeMillis();
		boolean hasException = false;
		String token = serviceId + "/" + reqId;
		try {
			logger.info(">>>InvokeMethod:" + token);

			service.beforeService(context);
			m.invoke(service, context);
		} catch (InvocationTargetException e) {
			hasException = true;
			Throwable targetException = e.getTargetException();
			service.onError(context, targetException);
			// Business exceptions are logged as warnings with their message only. Anything else is
			// logged as an error with a dump of every request parameter and the stack trace.
			if (targetException instanceof BizException) {
				logger.warn("InvokeMethod:" + token + "/BizException:" + targetException.getMessage());
			} else {
				logger.error("InvokeMethod:" + token + "/Exception" + '\n' + dumpContext(req), e.getTargetException());
			}
			// The unwrapped cause is rethrown, so callers see the handler's own exception type.
			throw e.getTargetException();
		} finally {
			// afterService runs on success and on failure. If it throws, that exception replaces
			// the one in flight and the remaining steps, including the monitor update and the
			// logging pop, are skipped.
			service.afterService(context);
			long endTime = System.currentTimeMillis();
			long time = endTime - startTime;
			logger.info("<<<InvokeMethod:" + token + " TransTime:" + time);

			// The elapsed time is narrowed to int, which holds durations of up to about 24 days.
			performanceMonitor.invokeMethod(serviceId, (int) time, hasException);
			LoggerFactory.pop();
		}
	}

	private String dumpContext(GameRequestImpl req) {
		StringBuilder sb = new StringBuilder();
		sb.append("RequestInfo-------------------------------------------->>>" + '\n');
		for (Map.Entry<String, String> e : req.getParameters().entrySet()) {
			sb.append(e.getKey()).append("\t\t\t:\t").append(e.getValue()).append('\n');
		}
		sb.append("RequestInfo--------------------------------------------<<<");
		return sb.toString();
	}

	public PerformanceMonitor getPerformanceMonitor() {
		return performanceMonitor;
	}

	public List<String> getServiceNames() {
		// The keys are returned as a copy, so callers cannot change the registry through the
		// returned list.
		return new ArrayList<String>(this.serviceMethodMap.keySet());
	}
}
