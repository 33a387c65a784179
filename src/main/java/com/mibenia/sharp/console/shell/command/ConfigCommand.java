/*
 * Shell command that reads or changes the remote config resource through the config MXBean that
 * MBeanManager returns. The -i option prints every key/value pair as a table, and -set with -k and
 * -v sends one pair to the bean. Help is shown for -h or when no option is given.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.container.res.config.mbean.ConfigResourceMXBean;

import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ConfigCommand extends Command {
    @Override
    public void execute(CommandLine cli) {
        // When options are given but neither -i nor -set is among them, for example -k alone,
        // nothing is printed.
        if (cli.hasOption("h") || cli.getOptions().length == 0) {
            printHelp();
        } else {
            if (cli.hasOption("i")) {
                this.showConfigInfo();
            } else if (cli.hasOption("set")) {
                // The key and value come from -k and -v, and Commons CLI returns null for
                // whichever of those options is absent.
                this.setConfig(cli.getOptionValue("k"), cli.getOptionValue("v"));
            }
        }
    }

    private void setConfig(String key, String value) {
        ConfigResourceMXBean bean = MBeanManager.get().getConfigResourceMXBean();
        // The echo is printed before the call, so it appears even if bean.set fails.
        out.println("set config key:" + key + "\t=\t" + value);
        bean.set(key, value);
    }

    private void showConfigInfo() {
        ConfigResourceMXBean bean = MBeanManager.get().getConfigResourceMXBean();
        Map<String, String> configMap = bean.getConfigMap();

        out.println("total " + configMap.size() + " config entry");
        // Keys are left-aligned in a 50-character column and values in a 30-character one; longer
        // text is not cut and just widens that row.
        final String format = "%-50s: %-30s\n";
        out.format(format, "KEY", "VALUE");

        for (Map.Entry<String, String> e : configMap.entrySet()) {
            out.format(format, e.getKey(), e.getValue());
        }
    }

    @Override
    public String getDesc() {
        return "show config info";
    }

    @Override
    protected Options getOptions() {
        Options o = super.getOptions();
        o.addOption("h", false, "show help info.");
        o.addOption("i", false, "show config info.");
        o.addOption("set", false, "set config value");
        o.addOption("k", true, "config key");
        o.addOption("v", true, "config value");
        return o;
    }
}
