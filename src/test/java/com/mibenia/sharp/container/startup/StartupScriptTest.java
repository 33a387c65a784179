/*
 * Writes a JavaScript rc script, and a second script that it includes, into a temporary folder,
 * and points the container at the main script and a server name through system properties. After
 * Container.init() the test reads the script's log file. It checks for the debug line, the
 * included script's output with the server name, the added RPCServer's port and the server path.
 * It also checks that the copied file matches its source byte for byte.
 */
package com.mibenia.sharp.container.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibenia.sharp.container.Container;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The rc-script API ($ and sharpServer) as a startup script uses it.
 */
public class StartupScriptTest {

    @Test
    public void scriptDrivesContainer() throws Exception {
        File tmp = Files.createTempDirectory("rc").toFile();
        File log = new File(tmp, "sharp.log");
        File included = new File(tmp, "included.rc.js");
        Files.write(included.toPath(), "sharpServer.logWarn('included from ' + $.getServerName());".getBytes());
        File rc = new File(tmp, "main.rc.js");
        // The log file is set first, so every later log call goes to the file read below; the
        // DEBUG line is written only because the level was lowered just before it.
        Files.write(rc.toPath(), ("$.setLogFile('" + log + "');\n"
                + "$.enableColorOutput();\n"
                + "$.setLogLevel('DEBUG');\n"
                + "$.logDebug('debug line');\n"
                + "$.include('" + included.toURI() + "');\n"
                + "$.copyFile('" + included.toURI() + "', '" + tmp + "/copy.js');\n"
                + "$.addServer(new com.mibenia.sharp.rpcserver.RPCServer());\n"
                + "$.logInfo('server ' + $.getServer('com.mibenia.sharp.rpcserver.RPCServer').getPort());\n"
                + "$.logError('path ' + $.getServerPath());\n").getBytes());
        // init() is the only container call before the checks, so both properties must be set
        // before it; the name must match the 'included from rc-test' assertion.
        System.setProperty("ServerName", "rc-test");
        System.setProperty("sharp_rc", rc.getPath());

        Container.get().init();

        String content = new String(Files.readAllBytes(log.toPath()));
        assertTrue(content.contains("debug line"));
        assertTrue(content.contains("included from rc-test"));
        // 'server 0' because the script adds a new RPCServer without setting a port and logs
        // getPort() straight away.
        assertTrue(content.contains("server 0"));
        assertTrue(content.contains("path " + Container.get().getServerPath()));
        assertEquals(new String(Files.readAllBytes(included.toPath())), new String(Files.readAllBytes(new File(tmp, "copy.js").toPath())));
    }
}
