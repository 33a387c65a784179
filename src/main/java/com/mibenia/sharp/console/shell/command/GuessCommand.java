/*
 * A console number-guessing game: picks a secret, reads up to five integers from in, and answers
 * each with a hint. out is flushed so every prompt shows before the next read.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.shell.Command;

import org.apache.commons.cli.CommandLine;

public class GuessCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		// Math.random is below 1, so the secret is 0 to 99.
		int result = (int) (Math.random() * 100);
		out.println("input number between 0-100.you have 5 chance");
		out.flush();
		int tryCount =5;
		while(tryCount > 0){
			tryCount--;
			int next = in.nextInt();
			if (next == result) {
				out.println("nice!!you are right!!");
				out.flush();
				return;
			}else{
				// "higher" means the guess was above the secret.
				out.println("wrong result!! "+ ( next >  result ? "higher" : "lower") +". try again!!");
			}
			out.flush();
		}
		out.println("oh no,you failure!!! result is:"+result);
		out.flush();
	}

	@Override
	public String getDesc() {
		return "guess game";
	}

}
