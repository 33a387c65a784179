/*
 * Console command that reads the mail resource's management bean through MBeanManager and prints
 * either its connection settings or its sent and error counters as label : value rows. execute
 * runs at most one action per call, and each print method fetches the bean itself and writes to
 * the inherited out stream.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.container.res.mail.mbean.MailResourceMXBean;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class MailCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		// Help wins over every other flag, and a call with no options at all also just prints
		// help.
		if(cli.hasOption("h") || cli.getOptions().length == 0){
			printHelp();
			return;
		}
		
		// Only the first matching flag runs, so "-i -s" shows the settings alone.
		if(cli.hasOption("i")){
			this.showMailResInfo();
		}else if(cli.hasOption("s")){
			this.showMailCountInfo();
		}
	}
	
	private void showMailResInfo(){
		MailResourceMXBean bean= MBeanManager.get().getMailResourceMXBean();
		
		
		// The label is left-justified in 20 columns, then the value is padded to 20.
		String format = "%-20s : %-20s\n";
		this.out.format(format,"MailServer",bean.getMailServer());
		this.out.format(format,"MailPort",bean.getMailPort());
		this.out.format(format,"MailUser",bean.getMailUser());
		this.out.format(format,"MailAccount",bean.getMailAccount());
		this.out.format(format,"MailPassword",bean.getMailPassword());
	}
	
	private void showMailCountInfo(){
		MailResourceMXBean bean= MBeanManager.get().getMailResourceMXBean();
		String format = "%-20s : %-20s\n";
		this.out.format(format,"SentCount",bean.getSentCount());
		this.out.format(format,"ErrorCount",bean.getErrorCount());
	}

	@Override
	public String getDesc() {
		return "mail resource info";
	}
	
	protected Options getOptions(){
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("i", false, "show mail resource info.");
		o.addOption("s", false, "show statistics info");
		return o;
	}

}
