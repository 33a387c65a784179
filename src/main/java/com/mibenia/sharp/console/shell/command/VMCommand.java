/*
 * Console command that prints JVM details from the platform management beans supplied by
 * MBeanManager: operating system, runtime and class paths, heap and non-heap memory, and thread
 * states with stack traces for one thread or all of them. execute runs at most one action per
 * call; both thread cases share printThread and both memory pools share showMemoryUsage.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;

import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class VMCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		if(cli.hasOption("h") || cli.getOptions().length == 0){
			printHelp();
			return;
		}
		
		// Flags are checked in this order and only the first match runs.
		if(cli.hasOption("os")){
			this.showOSInfo();
		}else if(cli.hasOption("runtime")){
			this.showRuntimeInfo();
		}else if(cli.hasOption("allthread")){
			this.showThreadInfo();
		}else if(cli.hasOption("thread")){
			this.showThreadInfo(cli.getOptionValue("thread"));
		}else if(cli.hasOption("memory")){
			this.showMemoryInfo();
		}
	}
	
	private void showRuntimeInfo(){
		RuntimeMXBean bean =MBeanManager.get().getRuntimeMXBean();
		this.out.println("runtime info:");
		String format = "%-30s: %-30s\n";
		this.out.format(format, "Name", bean.getName());
		// getBootClassPath throws UnsupportedOperationException when the VM has no boot class
		// path, so support is checked first.
		this.out.format(format, "BootClassPath", bean.isBootClassPathSupported() ? bean.getBootClassPath() : "not supported");
		this.out.format(format, "ClassPath", bean.getClassPath());
		this.out.format(format, "InputArguments", bean.getInputArguments());
		this.out.format(format, "LibraryPath", bean.getLibraryPath());
		this.out.format(format, "ManagementSpecVersion", bean.getManagementSpecVersion());
		this.out.format(format, "SpecName", bean.getSpecName());
		this.out.format(format, "SpecVendor", bean.getSpecVendor());
		this.out.format(format, "SpecVersion", bean.getSpecVersion());
		// StartTime is milliseconds since the epoch and Uptime is milliseconds since start, both
		// printed raw.
		this.out.format(format, "StartTime", bean.getStartTime());
		this.out.format(format, "Uptime", bean.getUptime());
		this.out.format(format, "VmName", bean.getVmName());
		this.out.format(format, "VmVendor", bean.getVmVendor());
		this.out.format(format, "VmVersion", bean.getVmVersion());
	}
	
	private void showOSInfo(){
		OperatingSystemMXBean osBean = MBeanManager.get().getOperatingSystemMXBean();
		this.out.println("os info:");
		String format = "%-30s %-30s\n";
		this.out.format(format,"Arch",osBean.getArch());
		this.out.format(format,"AvailableProcessors",osBean.getAvailableProcessors());
		this.out.format(format, "Name",osBean.getName());
		// The platform bean returns a negative value when no load average is available.
		this.out.format(format, "SystemLoadAverage",osBean.getSystemLoadAverage());
		this.out.format(format, "Version",osBean.getVersion());
	}
	
	private void showThreadInfo(String id){
		ThreadMXBean bean = MBeanManager.get().getThreadMBean();
		try{
			// Integer.MAX_VALUE asks for the full stack depth; a non-numeric id throws
			// NumberFormatException and an id of 0 or less makes getThreadInfo throw, both
			// IllegalArgumentException, so one catch covers them; null means no live thread has
			// that id.
			ThreadInfo info = bean.getThreadInfo(Long.parseLong(id),Integer.MAX_VALUE);
			if(info == null){
				this.err.println("can not found thread:"+id);
			}else{
				this.printThread(new ThreadInfo[]{info});
			}
		}catch(IllegalArgumentException e){
			this.err.println("bad thread id:"+id);
		}
	}
	
	private void printThread(ThreadInfo[] infos){
		this.out.println("total "+ infos.length+ " thread(s)");
		// The leading newline puts a blank line before the header and before every thread row.
		String format = "\n%-5s %-20s %-20s %-20s %-20s %-20s\n";
		this.out.printf(format,"ID","NAME","STATE","LOCKNAME"
				,"LOCK OWNER ID","LOCK OWNER NAME");
		for(ThreadInfo thread : infos){
			// LockOwnerId is -1 and the owner name null when no thread owns the lock this thread
			// waits on.
			this.out.printf(format,thread.getThreadId(),thread.getThreadName()
					,thread.getThreadState(),thread.getLockName(),thread.getLockOwnerId()
					,thread.getLockOwnerName());
			this.out.println("\nstack trace------------------------");
			for(StackTraceElement ste : thread.getStackTrace()){
				this.out.format("\t\t%-40s %-5s %-50s %-50s\n",ste.getFileName(),ste.getLineNumber()
						,ste.getClassName(),ste.getMethodName());
			}
		}
	}
	
	private void showMemoryInfo(){
		MemoryMXBean bean = MBeanManager.get().getMemoryMBean();
		
		String line = "-------------------------------------------------------";
		this.out.println(line);
		this.out.println("heap usage");
		this.out.println(line);
		this.showMemoryUsage(bean.getHeapMemoryUsage());
		this.out.println(line);
		this.out.println("nonheap usage");
		this.out.println(line);
		this.showMemoryUsage(bean.getNonHeapMemoryUsage());
		this.out.println("object pending finalization count:"+bean.getObjectPendingFinalizationCount());
	}
	
	private void showMemoryUsage(MemoryUsage usage){
		String format = "%-20s %-20s\n";
		this.out.printf(format,"WHAT","SIZE");
		// Bytes are integer-divided down to whole megabytes, truncating: 1,572,864 bytes prints 1
		// MB, and an undefined max of -1 prints 0 MB.
		this.out.printf(format,"init",usage.getInit()/1024/1024 + " MB");
		this.out.printf(format,"used",usage.getUsed()/1024/1024 + " MB");
		this.out.printf(format,"committed",usage.getCommitted()/1024/1024 + " MB");
		this.out.printf(format,"max",usage.getMax()/1024/1024 + " MB");

	}
	
	private void showThreadInfo(){
		ThreadMXBean bean = MBeanManager.get().getThreadMBean();
		// The two false flags leave out locked monitors and synchronizers; only live threads are
		// returned, each with its stack trace.
		ThreadInfo[] infos = bean.dumpAllThreads(false, false);
		printThread(infos);
	}

	@Override
	public String getDesc() {
		return "vm info";
	}
	
	protected Options getOptions(){
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("thread",true,"show thread info.");
		o.addOption("allthread",false,"show all thread info.");
		o.addOption("os", false, "show os info.");
		o.addOption("runtime", false, "show runtime info.");
		o.addOption("memory", false, "show memory info.");
		return o;
	}

}
