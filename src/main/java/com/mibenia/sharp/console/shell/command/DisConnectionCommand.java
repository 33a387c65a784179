/*
 * Disconnects the console from the server and resets its UI. After checking that a connection
 * exists, it closes the MBean connection, removes every perspective, removes all views except the
 * one named "Terminal", cancels all scheduled jobs and clears the frame title. Any exception stops
 * the steps that remain and only its message is printed on err.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.SharpConsole;
import com.mibenia.sharp.console.chart.ScheduleManager;
import com.mibenia.sharp.console.shell.Command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class DisConnectionCommand extends Command {

    public DisConnectionCommand() {
    }

    @Override
    public void execute(CommandLine cli) {
        if (cli.hasOption("h")) {
            printHelp();
            return;
        }

        try {

            // 未连接
            if (!MBeanManager.get().isConnected()) {
                // Nothing is changed when there is no connection; the message is printed without a
                // trailing newline.
                err.print("connect first.");
                return;
            }

            out.println("disconnect ...");
            // The connection is closed before the UI cleanup, so a failure here leaves
            // perspectives, views and schedules in place.
            MBeanManager.get().disConnect();

            // remove perspective

            for (String p : SharpConsole.get().getPerspectiveNames()) {
                SharpConsole.get().removePerspective(p);
            }

            // remove all views except the terminal.

            for (String view : SharpConsole.get().getViewNames()) {
                // View names are matched exactly, so only a view named "Terminal" with that case
                // is kept.
                if (!view.equals("Terminal")) {
                    SharpConsole.get().removeView(view);
                }
            }

            // Cancels every job held by ScheduleManager, so no scheduled work keeps running after
            // the disconnect.
            ScheduleManager.get().cancelAll();

            SharpConsole.get().setFrameTitle("");

            out.println("disconnected");

        } catch (Exception e) {
            err.println(e.getMessage());
        }

    }

    @Override
    public String getDesc() {
        return "disconnect connect from server";
    }

    @Override
    protected Options getOptions() {
        Options o = super.getOptions();
        o.addOption("h", false, "show help info.");
        return o;
    }
}
