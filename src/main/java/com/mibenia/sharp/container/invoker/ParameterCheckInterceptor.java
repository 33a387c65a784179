/*
 * Before a call, throws IllegalArgumentException if an argument whose parameter is marked @NotNull
 * is null; the other three hooks are empty, so nothing is checked after the call or on error.
 */
package com.mibenia.sharp.container.invoker;

import java.lang.annotation.Annotation;

/**
 * 输入参数判断
 * 
 */
public class ParameterCheckInterceptor implements InvokeInterceptor{

	@Override
	public void afterInvoke(Invocation ip) {
		
	}

	@Override
	public void beforeInvoke(Invocation ip) {
		// 没有参数，不需要判断
		if(ip.getParameterTypes().length == 0){
			return;
		}
		
		// The outer index i is the parameter position, so annotations[i] and args[i] describe the
		// same parameter; getMethod() must be set here.
		Annotation[][] annotations = ip.getMethod().getParameterAnnotations();
		for(int i=0; i<annotations.length; i++){
			if(annotations[i].length == 0){//没有注解，无视
				continue;
			}
			
			Annotation[] paramAnnotations = annotations[i];
			Object[] args = ip.getArgs();
			for(int j=0; j<paramAnnotations.length; j++){
				if(paramAnnotations[j].annotationType().equals(NotNull.class)){
					checkNotNull(args[i],i);
				}
			}
		}
	}

	private void checkNotNull(Object obj, int index) {
		if(obj==null){
			// The index is zero-based and no space is added, so a null second argument gives
			// "args:1can not be null."
			throw new IllegalArgumentException("args:"+index+"can not be null.");
		}else{
			return;
		}
	}

	@Override
	public void endInvoke(Invocation ip) {
		
	}

	@Override
	public void onError(Invocation ip) {
		
	}

}
