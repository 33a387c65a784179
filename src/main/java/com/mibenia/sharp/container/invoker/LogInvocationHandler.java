package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.biz.BizException;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

/**
 * 统一的日志打印类
 *
 *
 */
public abstract class LogInvocationHandler extends ActionInvocationHandler{
	private static Logger logger = LoggerFactory.get(LogInvocationHandler.class);
	
	@Override
	public void beforeInvoke(Invocation i){
		LoggerFactory.push(getNDC(i));
		
		String traceName = i.getTargetClass().getSimpleName() + "."+ i.getMethodName();
		if(logger.isInfoEnabled()){
			logger.info(">>>invokeMethod:"+traceName);
		}
		if(logger.isDebugEnabled()){
			logger.debug(DumpUtil.dumpParameter(traceName,i.getArgs()));
		}
	}

	@Override
	public void afterInvoke(Invocation i) {
		String traceName = i.getTargetClass().getSimpleName()+"."+i.getMethodName();
		if(logger.isDebugEnabled()){
			logger.debug(DumpUtil.dumpObject(traceName, i.getRet()));
		}
		if(logger.isInfoEnabled()){
			logger.info("<<<invokeMethod:"+traceName+" TransTime:"+i.getElapseTime());
		}
		LoggerFactory.pop();
	}

	@Override
	protected void onError(Invocation i) {
		String traceName = i.getTargetClass().getSimpleName() + "."+ i.getMethodName();
		if(i.getException() instanceof BizException){
			logger.warn(traceName+"."+i.getException().getMessage());
		}else{
			logger.error(traceName+" error.",i.getException());
			logger.error(traceName+DumpUtil.dumpSessionInfo(i.getSession()));
			logger.error(traceName+DumpUtil.dumpParameter(traceName,i.getArgs()));
		}
	}

	private static String getNDC(Invocation ip) {
		String sessionId = "NULL", principal = "NULL";
		if(ip.getSession() != null){
			sessionId = ip.getSession().getSessionId();
			principal = ip.getSession().getPrincipal();
		}
		StringBuilder sb = new StringBuilder("<")
			.append(sessionId).append("><")
			.append(principal).append(">");
		return sb.toString();
	}
}
