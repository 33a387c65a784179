/*
 * Console command that lists the view names known to SharpConsole or asks it to show one by name;
 * with -h or no options it prints help.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.SharpConsole;
import com.mibenia.sharp.console.shell.Command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ViewCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		if(cli.hasOption("h") || cli.getOptions().length ==0){
			this.printHelp();
			return;
		}
		
		// -l takes precedence over -ov when both are given, and the -ov argument goes to showView
		// unchanged.
		if(cli.hasOption("l")){
			this.listViews();
		}else if(cli.hasOption("ov")){
			String view = cli.getOptionValue("ov");
			SharpConsole.get().showView(view);
		}
	}
	
	private void listViews(){
		for(String viewName : SharpConsole.get().getViewNames()){
			out.println(viewName);
		}
	}

	@Override
	public String getDesc() {
		return "view control";
	}
	
	protected Options getOptions(){
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("l", false, "list views.");
		o.addOption("ov", true, "open view");
		return o;
	}
}
