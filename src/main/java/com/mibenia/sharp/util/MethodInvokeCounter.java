/*
 * Accumulates timing statistics for calls. Each invokeMethod records the last, total, smallest and
 * largest time and counts calls and failures in atomic fields. PerformanceMonitor and
 * PerformanceMonitorInfo read those fields directly.
 */
package com.mibenia.sharp.util;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MethodInvokeCounter {
	
	/**
	 * Min and max start at opposite extremes so the first recorded time replaces both; before any
	 * call they read as Integer.MIN_VALUE and Integer.MAX_VALUE.
	 */
	AtomicInteger maxInvokeTime = new AtomicInteger(Integer.MIN_VALUE);
	AtomicInteger minInvokeTime = new AtomicInteger(Integer.MAX_VALUE);
	AtomicInteger lastInvokeTime = new AtomicInteger();

	AtomicLong totalInvokeTime = new AtomicLong();
	AtomicLong invokeCount = new AtomicLong();
	AtomicLong exceptionCount = new AtomicLong();

	public void reset(){
		this.invokeCount = new AtomicLong();
		this.exceptionCount = new AtomicLong();
		this.maxInvokeTime = new AtomicInteger(Integer.MIN_VALUE);
		this.minInvokeTime = new AtomicInteger(Integer.MAX_VALUE);
		this.totalInvokeTime = new AtomicLong();
	}

	public void invokeMethod(int invokeTime, boolean hasException) {
		
		this.lastInvokeTime.set(invokeTime);
		this.totalInvokeTime.addAndGet(invokeTime);
		// start over once the total has overflowed
		if(totalInvokeTime.get() < 0L){
			totalInvokeTime.set(0L);
		}
		
		//here may overflower
		if(this.invokeCount.longValue() == Long.MAX_VALUE){
			this.invokeCount.set(0L);
		}
		this.invokeCount.incrementAndGet();
		
		// The plain read skips the update when the time cannot lower the minimum; accumulateAndGet
		// still keeps the smaller value if another thread changed it in between.
		if (this.minInvokeTime.intValue() > invokeTime) {
			this.minInvokeTime.accumulateAndGet(invokeTime, Math::min);
		}

		if (this.maxInvokeTime.intValue() < invokeTime) {
			this.maxInvokeTime.accumulateAndGet(invokeTime, Math::max);
		}

		if (hasException) {
			//here may overflower
			if(this.exceptionCount.longValue() == Long.MAX_VALUE){
				this.exceptionCount.set(0L);
			}
			
			this.exceptionCount.incrementAndGet();
		}
	}
}
