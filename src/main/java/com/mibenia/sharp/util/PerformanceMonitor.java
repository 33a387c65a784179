/*
 * Tracks call statistics both in total and per method name. Each invokeMethod feeds the shared
 * allCounter, then a MethodInvokeCounter looked up or created in a concurrent map. The getters
 * expose only the total figures, and reset swaps in an empty map and resets the total counter.
 */
package com.mibenia.sharp.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerformanceMonitor {
	
	MethodInvokeCounter allCounter = new MethodInvokeCounter();
	
	private Map<String, MethodInvokeCounter> methodInvokeMap;

	public PerformanceMonitor(){
		this.reset();
	}

	public void invokeMethod(String name, int cost, boolean hasException) {
		this.allCounter.invokeMethod(cost, hasException);
		
		// get comes first to avoid allocating on the common path; putIfAbsent settles races so two
		// threads naming the same new method share whichever counter was stored first.
		MethodInvokeCounter mic = this.methodInvokeMap.get(name);
		if(mic == null){
			mic = new MethodInvokeCounter();
			MethodInvokeCounter old = this.methodInvokeMap.putIfAbsent(name, mic);
			if(old != null){
				mic = old;
			}
		}
		mic.invokeMethod(cost, hasException);

	}
	
	public void reset(){
		this.methodInvokeMap = new ConcurrentHashMap<String, MethodInvokeCounter>();
		this.allCounter.reset();
	}
	
	public long getInvokeCount(){
		return this.allCounter.invokeCount.get();
	}
	
	public long getExceptionCount(){
		return this.allCounter.exceptionCount.get();
	}
	
	public int getMaxInvokeTime(){
		return this.allCounter.maxInvokeTime.get();
	}
	
	public int getMinInvokeTime(){
		return this.allCounter.minInvokeTime.get();
	}
	
	public long getTotalInvokeTime(){
		return this.allCounter.totalInvokeTime.get();
	}
	
	public long getLastInvokeTime(){
		return this.allCounter.lastInvokeTime.get();
	}
	
	public Map<String, MethodInvokeCounter> getMethodInvokeMap(){
		return this.methodInvokeMap;
	}
	
	public MethodInvokeCounter getMethodInvokeCounter(String methodName){
		return this.methodInvokeMap.get(methodName);
	}
	
}
