/*
 * Test helpers for picking a local port and for starting a memcached child process.
 */
package com.mibenia.sharp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TestPorts {
    private TestPorts() {
    }

    public static int free() throws IOException {
        // Binding port 0 lets the OS choose a free port; the socket closes on return, which leaves
        // the port for the caller to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** starts Debian's memcached on 127.0.0.1:port and waits until it accepts connections */
    public static Process memcached(int port, String... options) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList("memcached", "-l", "127.0.0.1", "-p", "" + port, "-u", "nobody"));
        cmd.addAll(Arrays.asList(options));
        Process memcached = new ProcessBuilder(cmd).inheritIO().start();
        // Tries a connect every 100 ms. It rethrows the last connect error once the process has
        // exited, or after 52 failed attempts, about 5 s; the caller owns the returned process.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return memcached;
            } catch (IOException e) {
                if (!memcached.isAlive() || i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }
}
