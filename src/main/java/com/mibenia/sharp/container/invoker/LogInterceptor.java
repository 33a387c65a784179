package com.mibenia.sharp.container.invoker;

import com.mibenia.sharp.container.biz.BizException;
import com.mibenia.sharp.container.log.Logger;
import com.mibenia.sharp.container.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class LogInterceptor implements InvokeInterceptor{
	private AtomicLong transId;
	private Logger logger = LoggerFactory.get(LogInterceptor.class);
	
	public LogInterceptor(){
		transId = new AtomicLong();
	}
	@Override
	public void afterInvoke(Invocation i) {

	}

	@Override
	public void beforeInvoke(Invocation i) {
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
	public void endInvoke(Invocation i) {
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
	public void onError(Invocation i) {
		String traceName = i.getTargetClass().getSimpleName()+"."+i.getMethodName();
		if(i.getException() instanceof BizException){
			logger.warn(traceName+"/BizException:"+i.getException().getMessage());
		}else{
			logger.error(traceName+"/Exception",i.getException());
			logger.error(traceName+DumpUtil.dumpSessionInfo(i.getSession()));
			logger.error(traceName+DumpUtil.dumpParameter(traceName, i.getArgs()));
		}
	}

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
