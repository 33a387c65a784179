/*
 * Inspects and edits the local cache from the console shell through the cache management bean
 * obtained from MBeanManager. execute tests flags in a fixed order and runs only the first
 * matching action; no flags, or -h, prints help. Listing, lookup and delete report per key. Cache
 * info derives a hit ratio from the bean's counters, and clearing asks for confirmation on in
 * before acting.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.container.res.cache.mbean.LocalCacheMXBean;

import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class LocalCacheCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		if (cli.hasOption("h") || cli.getOptions().length == 0) {
			printHelp();
			return;
		}

		if (cli.hasOption("i")) {
			showCacheInfo();
			return;
		}
		
		// Must be checked before plain -k, or the prefix would be ignored; -prefix alone matches
		// no branch and does nothing.
		if (cli.hasOption("k") && cli.hasOption("prefix")) {
			showCacheKeys(cli.getOptionValue("prefix"));
			return;
		}	
		
		if(cli.hasOption("k")){
			showCacheKeys();
			return;
		}
		
		if (cli.hasOption("c")) {
			clearCache();
			return;
		}
		
		if (cli.hasOption("g")) {
			getCache(cli.getOptionValue("g"));
			return;
		}
		
		if (cli.hasOption("d")) {
			deleteCache(cli.getOptionValue("d"));
			return;
		}
	}

	/**
	 * Keys are listed in the order the bean returns them, numbered from 0.
	 */
	private void showCacheKeys(String prefix) {
		LocalCacheMXBean bean = MBeanManager.get().getLocalCacheMXBean();
		List<String> keys = bean.getCacheKeys(prefix);
		out.println("total "+keys.size()+" cache key start with:"+prefix);
		String format ="%-10s: %-30s\n";
		int i = 0;
		for(String key : keys){
			out.format(format, i++,key);
		}
	}
	
	private void showCacheKeys() {
		LocalCacheMXBean bean = MBeanManager.get().getLocalCacheMXBean();
		List<String> keys = bean.getCacheKeys();
		out.println("total "+keys.size()+" cache key");
		String format ="%-10s: %-30s\n";
		int i = 0;
		for(String key : keys){
			out.format(format, i++,key);
		}
	}

	/**
	 * A null value is reported on err as a missing key.
	 */
	private void getCache(String key) {
		LocalCacheMXBean bean = MBeanManager.get().getLocalCacheMXBean();
		String v = bean.getCache(key);
		if (v == null) {
			err.println("can not found cache with key:"+key);
		}else{
			out.println(v);
		}
	}

	/**
	 * Both outcomes go to out; the message depends only on the bean's boolean.
	 */
	private void deleteCache(String key) {
		LocalCacheMXBean bean = MBeanManager.get().getLocalCacheMXBean();
		boolean success = bean.deleteCache(key);
		if (success) {
			out.println("cache with key:"+key+" deleted");
		}else{
			out.println("cache with key:"+key+" delete failure");
		}
	}

	private void showCacheInfo() {
		LocalCacheMXBean bean = MBeanManager.get().getLocalCacheMXBean();
		String format = "%-30s: %-30s\n";
		out.format(format, "Total Size",bean.getSize());
		out.format(format, "None Expire Size",bean.getNoneExpireSize());
		out.format(format, "Expire Size",bean.getExpireSize());
		// Counts are held as double so hit/total is a fractional ratio, not integer division. For
		// example, 30 hits out of 40 queries gives 0.75, which the percent format prints as 75%.
		double hit = bean.getHitQueryCount();
		double total = bean.getTotalQueryCount();
		out.format(format, "Hit Query",hit);
		out.format(format, "Total Query",total);
		// With a zero total the ratio would be 0/0, i.e. NaN, so N/A is printed instead.
		if (total == 0) {
			out.format(format, "Hit%","N/A");
		}else{
			double hitPercent = hit/total;
			NumberFormat nf = NumberFormat.getPercentInstance();
			out.format(format, "Hit%",nf.format(hitPercent));
		}
	}

	/**
	 * The question is flushed so it shows before in.next blocks. Only y or Y clears; any other
	 * answer returns without touching the cache.
	 */
	private void clearCache() {
		LocalCacheMXBean bean = MBeanManager.get().getLocalCacheMXBean();
		out.println("sure to clean all cache?[Y/N]");
		out.flush();
		String answer = in.next();
		if (answer.equalsIgnoreCase("y")) {
			out.println("clear cache.");
			bean.clear();
			out.println("clear cache done.");
		}
	}

	@Override
	public String getDesc() {
		return "local cache info";
	}
	
	@Override
	protected Options getOptions() {
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("i", false, "show cache info.");
		o.addOption("c", false, "clear cache.");
		o.addOption("g", true, "get cache.");
		o.addOption("d", true, "delete cache.");
		o.addOption("k", false, "show all cache keys");
		o.addOption("prefix", true, "cache key prefix");
		return o;
	}

}
