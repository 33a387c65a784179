/*
 * Puts the same entry, exit and error logging as LogInterceptor into the abstract handler base,
 * around the call that a subclass such as RemoteInvocationHandler performs in invoke. Its context
 * tag holds only the session id and principal, with no call counter. afterInvoke here does the
 * exit logging and pop that LogInterceptor does in endInvoke.
 */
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
	/**
	 * Static, so one logger serves every subclass, and it is always requested for
	 * LogInvocationHandler.class whatever the concrete handler is.
	 */
	private static Logger logger = LoggerFactory.get(LogInvocationHandler.class);
	
	@Override
	public void beforeInvoke(Invocation ip){
		LoggerFactory.push(getNDC(ip));
		
		String traceName = ip.getTargetClass().getSimpleName() + "."+ ip.getMethodName();
		if(logger.isInfoEnabled()){
			logger.info(">>>invokeMethod:"+traceName);
		}
		if(logger.isDebugEnabled()){
			logger.debug(DumpUtil.dumpParameter(traceName,ip.getArgs()));
		}
	}

	@Override
	public void afterInvoke(Invocation ip) {
		String traceName = ip.getTargetClass().getSimpleName()+"."+ip.getMethodName();
		if(logger.isDebugEnabled()){
			logger.debug(DumpUtil.dumpObject(traceName, ip.getRet()));
		}
		if(logger.isInfoEnabled()){
			logger.info("<<<invokeMethod:"+traceName+" TransTime:"+ip.getElapseTime());
		}
		// Pops the tag pushed in beforeInvoke; the two must stay paired.
		LoggerFactory.pop();
	}

	@Override
	protected void onError(Invocation ip) {
		String traceName = ip.getTargetClass().getSimpleName() + "."+ ip.getMethodName();
		if(ip.getException() instanceof BizException){
			logger.warn(traceName+"."+ip.getException().getMessage());
		}else{
			logger.error(traceName+" error.",ip.getException());
			logger.error(traceName+DumpUtil.dumpSessionInfo(ip.getSession()));
			logger.error(traceName+DumpUtil.dumpParameter(traceName,ip.getArgs()));
		}
	}

	/**
	 * Session "s1" with principal "u1" gives "<s1><u1>"; with no session the tag is
	 * "<NULL><NULL>".
	 */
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
