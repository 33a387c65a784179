/*
 * Replays a script file through the console's terminal view, one trimmed line per command.
 * execute(String) reads the whole file into memory first, then sends the lines with a pause
 * between them.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.SharpConsole;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * 执行一个块操作命令文件，文件中每行一条命令
 * 
 *
 */
public class SourceCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		if(cli.hasOption("h") || cli.getOptions().length == 0){
			this.printHelp();
			return;
		}
		
		if(cli.hasOption("file")){
			this.execute(cli.getOptionValue("file"));
		}
	}
	
	private void execute(String file){
		File f = new File(file);
		// A missing path is reported on out and nothing is sent.
		if(!f.exists()){
			this.out.println("file not found:"+file);
			return;
		}
		
		try {
			String content =FileUtil.getContent(f);
			BufferedReader br = new BufferedReader(new StringReader(content));
			String line  = null;
			// Blank lines are sent too, and the 3000 ms wait also follows the last line; a read
			// error or interruption jumps to the catch, drops the remaining lines and skips the
			// end message.
			while((line = br.readLine()) != null){
				SharpConsole.get().getTerminalView().sendCommand(line.trim());
				Thread.sleep(3000);
			}
			this.out.println("end execute script file:"+file);
		} catch (Exception e) {
			this.err.println("ERROR:"+e.getMessage());
		} 
		
	}
	
	protected Options getOptions(){
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("file", true, "script file");
		return o;
	}

	@Override
	public String getDesc() {
		return "execute script.";
	}

}
