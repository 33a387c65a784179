/*
 * Logs each intercepted call. beforeInvoke pushes a per-call context tag, then logs the target
 * class and method, plus the arguments at debug level. endInvoke logs the return value (debug) and
 * the elapsed time, then pops the tag, so each beforeInvoke must be matched by an endInvoke to
 * keep the pushed tags balanced. onError logs business exceptions as a single warning; any other
 * exception gets its stack trace plus session and argument dumps. afterInvoke does nothing.
 */
package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.biz.BizException;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class LogInterceptor implements InvokeInterceptor{
	/**
	 * Shared by every call through this interceptor instance; incrementAndGet gives each tag a
	 * distinct number, starting at 1, even when calls run concurrently.
	 */
	private AtomicLong transId;
	private Logger logger = LoggerFactory.get(LogInterceptor.class);
	
	public LogInterceptor(){
		transId = new AtomicLong();
	}
	@Override
	public void afterInvoke(Invocation ip) {

	}

	@Override
	public void beforeInvoke(Invocation ip) {
		// Pushed before any logging so that the lines below carry the tag; endInvoke pops it.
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
	public void endInvoke(Invocation ip) {
		String traceName = ip.getTargetClass().getSimpleName()+"."+ip.getMethodName();
		if(logger.isDebugEnabled()){
			logger.debug(DumpUtil.dumpObject(traceName, ip.getRet()));
		}
		if(logger.isInfoEnabled()){
			logger.info("<<<invokeMethod:"+traceName+" TransTime:"+ip.getElapseTime());
		}
		LoggerFactory.pop();
	}

	@Override
	public void onError(Invocation ip) {
		String traceName = ip.getTargetClass().getSimpleName()+"."+ip.getMethodName();
		if(ip.getException() instanceof BizException){
			logger.warn(traceName+"/BizException:"+ip.getException().getMessage());
		}else{
			logger.error(traceName+"/Exception",ip.getException());
			logger.error(traceName+DumpUtil.dumpSessionInfo(ip.getSession()));
			logger.error(traceName+DumpUtil.dumpParameter(traceName, ip.getArgs()));
		}
	}

	/**
	 * Builds a tag such as "<7><s1><u1>" for the seventh call with session id "s1" and principal
	 * "u1"; with no session both fields read "NULL", as in "<8><NULL><NULL>".
	 */
	private String getNDC(Invocation ip) {
		long id = transId.incrementAndGet();
		String sessionId = "NULL", principal = "NULL";
		if(ip.getSession() != null){
			sessionId = ip.getSession().getSessionId();
			principal = ip.getSession().getPrincipal();
		}
		StringBuilder sb = new StringBuilder("<")
			.append(id).append("><")
			.append(sessionId).append("><")
			.append(principal).append(">");
		return sb.toString();
	}

}
