/*
 * Serializable snapshot of call statistics, filled either from a PerformanceMonitor's total
 * getters or directly from a MethodInvokeCounter's atomic fields. The average is computed when the
 * snapshot is taken; the no-argument constructor and setters allow filling it field by field.
 */
package com.mibenia.sharp.util;

import java.io.Serializable;

public class PerformanceMonitorInfo implements Serializable{
	
	private static final long serialVersionUID = -9108891208897548264L;
	private long invokeCount;
	private long exceptionCount;
	private long maxInvokeTime;
	private long minInvokeTime;
	private long lastInvokeTime;
	private long totalInvokeTime;
	/**
	 * Mean time per call, total divided by count, or 0 when no calls were recorded.
	 */
	private double avgInvokeTime;
	
	public PerformanceMonitorInfo(){
		
	}
	
	/**
	 * Each figure is read with a separate call, so concurrent calls can leave the fields
	 * reflecting slightly different moments.
	 */
	public PerformanceMonitorInfo(PerformanceMonitor monitor){
		this.invokeCount = monitor.getInvokeCount();
		this.exceptionCount = monitor.getExceptionCount();
		// With no calls recorded, min and max hold the counter's starting extremes,
		// Integer.MAX_VALUE and Integer.MIN_VALUE, widened to long.
		this.maxInvokeTime = monitor.getMaxInvokeTime();
		this.minInvokeTime = monitor.getMinInvokeTime();
		this.totalInvokeTime = monitor.getTotalInvokeTime();
		this.lastInvokeTime = monitor.getLastInvokeTime();
		// Zero calls would make the division 0/0 and give NaN, so the average is set to 0 instead;
		// with calls, a total of 50 over 4 calls gives 12.5.
		if(this.invokeCount == 0L){
			this.avgInvokeTime = 0D;
		}else{
			this.avgInvokeTime = (double) monitor.getTotalInvokeTime() / monitor.getInvokeCount();
		}
	}
	
	/**
	 * Same capture as the monitor constructor, but reading the counter's package-visible atomic
	 * fields directly, which works because both classes share a package.
	 */
	public PerformanceMonitorInfo(MethodInvokeCounter monitor){
		this.invokeCount = monitor.invokeCount.get();
		this.exceptionCount = monitor.exceptionCount.get();
		this.maxInvokeTime = monitor.maxInvokeTime.get();
		this.minInvokeTime = monitor.minInvokeTime.get();
		this.totalInvokeTime = monitor.totalInvokeTime.get();
		this.lastInvokeTime = monitor.lastInvokeTime.get();
		if(this.invokeCount == 0L){
			this.avgInvokeTime = 0D;
		}else{
			this.avgInvokeTime = (double) monitor.totalInvokeTime.get() / monitor.invokeCount.get();
		}
	}

	public long getInvokeCount() {
		return invokeCount;
	}

	public void setInvokeCount(long invokeCount) {
		this.invokeCount = invokeCount;
	}

	public long getExceptionCount() {
		return exceptionCount;
	}

	public void setExceptionCount(long exceptionCount) {
		this.exceptionCount = exceptionCount;
	}

	public long getMaxInvokeTime() {
		return maxInvokeTime;
	}

	public void setMaxInvokeTime(long maxInvokeTime) {
		this.maxInvokeTime = maxInvokeTime;
	}

	public long getMinInvokeTime() {
		return minInvokeTime;
	}

	public void setMinInvokeTime(long minInvokeTime) {
		this.minInvokeTime = minInvokeTime;
	}

	public long getTotalInvokeTime() {
		return totalInvokeTime;
	}

	public void setTotalInvokeTime(long totalInvokeTime) {
		this.totalInvokeTime = totalInvokeTime;
	}

	public double getAvgInvokeTime() {
		return avgInvokeTime;
	}

	public void setAvgInvokeTime(double avgInvokeTime) {
		this.avgInvokeTime = avgInvokeTime;
	}

	public long getLastInvokeTime() {
		return lastInvokeTime;
	}

	public void setLastInvokeTime(long lastInvokeTime) {
		this.lastInvokeTime = lastInvokeTime;
	}
	
}
