/*
 * Prints the command's arguments after the first, each followed by a space and with no newline at
 * the end.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.shell.Command;

import org.apache.commons.cli.CommandLine;

public class EchoCommand extends Command {

    public EchoCommand() {
    }

    @Override
    public void execute(CommandLine cli) {
        // The loop starts at 1 and skips the first argument, so "echo a b" prints "a b ".
        for (int i = 1; i < cli.getArgs().length; i++) {
            out.print(cli.getArgs()[i] + " ");
        }
    }

    @Override
    public String getDesc() {
        return "echo input";
    }

}
