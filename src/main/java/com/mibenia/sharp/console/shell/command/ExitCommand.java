/*
 * Exits the JVM with status 0, either at once with -f or after the user answers a confirmation
 * prompt.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.shell.Command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ExitCommand extends Command{
    public ExitCommand() {
    }

    @Override
    public void execute(CommandLine cli) {
        if(cli.hasOption("f")) {
            System.exit(0);
            return;
        }

        out.println("are you sure to exit?[Y/N]");
        // Flushes so the prompt is visible before the blocking read that follows.
        out.flush();
        // Reads the next whitespace-separated token, so only the first word of the reply is
        // checked.
        String answer = in.next();

        // Only "y" or "Y" exits; any other reply leaves the command without doing anything.
        if(answer.equalsIgnoreCase("y")) {
            System.exit(0);
            return;
        }

    }

    @Override
    public void onKill() {
        in.close();
    }

    @Override
    public String getDesc() {
        return "exit system";
    }

    @Override
    protected Options getOptions() {
        Options o = super.getOptions();
        o.addOption("f", false, "force quit.");
        return o;
    }
}
