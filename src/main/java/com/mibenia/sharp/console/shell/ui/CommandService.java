/*
 * Offers completion from the command history: autoComplete returns the first stored command that
 * starts with the typed prefix, and toString lists every stored command, one per line. Each call
 * reads the current list from the history object passed to the constructor.
 */
package com.mibenia.sharp.console.shell.ui;

import com.mibenia.sharp.console.shell.CommandHistoryList;

public class CommandService implements CompletionService<String>
{

    private CommandHistoryList commandHistory;

    public CommandService( CommandHistoryList commandHistoryList )
    {
        commandHistory = commandHistoryList;
    }

    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        for (String command : commandHistory.getCommandList())
        {
            b.append(command).append("\n");
        }
        return b.toString();
    }

    @Override
    public String autoComplete( String startsWith )
    {
        // Find the first match
        String hit = null;
        // Scans in the history list's order and stops at the first match, returning null when
        // nothing matches. An empty prefix matches the first command.
        for (String command : commandHistory.getCommandList())
        {
            if (command.startsWith(startsWith) && hit == null)
            {
                hit = command;
                break;
            }
        }

        return hit;
    }
}
