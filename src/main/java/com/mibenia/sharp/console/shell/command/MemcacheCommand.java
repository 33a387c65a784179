/*
 * Console command over the memcached management bean: it shows client settings, per-server stats
 * and hit ratio, lists keys on one server, reads or deletes one key, or flushes the whole cache
 * after a typed confirmation. execute dispatches to at most one private method per call in a fixed
 * priority order, and each method looks up the bean itself and writes to the inherited out or err
 * streams.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.container.res.cache.mbean.MemcachedMXBean;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class MemcacheCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		if(cli.hasOption("h") || cli.getOptions().length == 0){
			printHelp();
			return;
		}
		
		// The first matching flag wins; -g and -d pass their argument on as the cache key.
		if(cli.hasOption("i")){
			this.showCacheInfo();
		}else if(cli.hasOption("c")){
			this.clearCache();
		}else if(cli.hasOption("g")){
			this.getCache(cli.getOptionValue("g"));
		}else if(cli.hasOption("d")){
			this.deleteCache(cli.getOptionValue("d"));
		}else if(cli.hasOption("k") && cli.hasOption("prefix")){
			this.showCacheKeys(cli.getOptionValue("k"), cli.getOptionValue("prefix"));
		}else if(cli.hasOption("k")){
			this.showCacheKeys(cli.getOptionValue("k"));
		}
	}
	
	private void showCacheKeys(String server,String prefix){
		MemcachedMXBean bean= MBeanManager.get().getMemcachedMXBean();
		List<String> keys = bean.getKeys(server, prefix);
		this.out.println("server:"+server+",total "+keys.size() + " cache key start with:"+prefix);
		String format = "%-10s: %-30s\n";
		int i = 0;
		// Keys come back already filtered by the bean, and each is printed with a running index
		// starting at 0.
		for(String key : keys){
			this.out.format(format, i++,key);
		}
	}
	
	private void showCacheKeys(String server){
		MemcachedMXBean bean= MBeanManager.get().getMemcachedMXBean();
		List<String> keys = bean.getKeys(server);
		this.out.println("server:"+server+",total "+keys.size() + " cache key");
		String format = "%-10s: %-30s\n";
		int i = 0;
		for(String key : keys){
			this.out.format(format, i++,key);
		}
	}
	
	private void getCache(String key){
		MemcachedMXBean bean= MBeanManager.get().getMemcachedMXBean();
		String v = bean.get(key);
		// A null value means the bean found no such key, so the message goes to err.
		if(v == null){
			this.err.println("can not found cache with key:"+key);
		}else{
			this.out.println(v);
		}
	}
	
	private void deleteCache(String key){
		MemcachedMXBean bean= MBeanManager.get().getMemcachedMXBean();
		boolean success = bean.delete(key);
		if(success){
			this.out.println("cache with key:"+key+" deleted");
		}else{
			this.out.println("cache with key:"+key+" delete failure");
		}
	}
	
	private void showCacheInfo(){
		MemcachedMXBean bean= MBeanManager.get().getMemcachedMXBean();
		
		String format = "%-30s: %-30s\n";
		this.out.format(format, "AvaliableServers",bean.getAvaliableServers());
		this.out.format(format, "Name",bean.getName());
		this.out.format(format, "ConnectTimeout",bean.getConnectTimeout());
		this.out.format(format, "HealSessionInterval",bean.getHealSessionInterval());
		this.out.format(format, "OpTimeout",bean.getOpTimeout());
		this.out.format(format, "ServersDescription",bean.getServersDescription());
		this.out.format(format, "Stats","");
		Map<String,Map<String,String>> stats = bean.getStats();
		String statsFormat = "%-30s: %-30s %-30s\n";
		// Each outer key is a heading with a dashed rule under it, followed by its inner stat
		// names and values; the blank first column indents them under the Stats label.
		for(Map.Entry<String,Map<String, String>> e : stats.entrySet()){
			this.out.format(statsFormat, "",e.getKey(),"");
			this.out.format(statsFormat, "","---------------------------------------","");
			for(Map.Entry<String, String> ee : e.getValue().entrySet()){
				this.out.format(statsFormat, "",ee.getKey(),ee.getValue());
			}
		}
		
		this.out.format(format, "Versions",bean.getVersions());
		
		double hit = bean.getHitQueryCount();
		double total = bean.getTotalQueryCount();
		
		this.out.format(format, "Error Query",bean.getErrorQueryCount());
		this.out.format(format, "Hit Query", hit);
		this.out.format(format, "Total Query", total);
		// With no queries the ratio would be 0/0, which for doubles is NaN, so N/A is printed
		// instead.
		if(total == 0){
			this.out.format(format, "Hit%", "N/A");
		}else{
			// For example 30 hits out of 120 queries gives 0.25, which the percent format shows as
			// 25%.
			double hitPercent = hit / total;
			NumberFormat nf = NumberFormat.getPercentInstance();
			this.out.format(format, "Hit%", nf.format(hitPercent));
		}
	}
	
	private void clearCache(){
		MemcachedMXBean bean= MBeanManager.get().getMemcachedMXBean();
		this.out.println("sure to clean all cache?[Y/N]");
		// Flush so the prompt is visible before in.next() blocks for input.
		this.out.flush();
		String answer = this.in.next();
		// Only y or Y proceeds; any other token returns without touching the cache or printing
		// anything.
		if(answer.equalsIgnoreCase("y")){
			this.out.println("clear cache.");
			if(bean.flushAll()){
				this.out.println("clear cache done.");
			}else{
				this.out.println("clear cache failure.");
			}
		}
	}

	@Override
	public String getDesc() {
		return "local cache info";
	}
	
	protected Options getOptions(){
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("i", false, "show cache info.");
		o.addOption("c", false, "clear cache.");
		o.addOption("g", true, "get cache.");
		o.addOption("d", true, "delete cache.");
		o.addOption("k", true, "show all cache keys on server");
		o.addOption("prefix", true, "cache key prefix");
		return o;
	}
}
