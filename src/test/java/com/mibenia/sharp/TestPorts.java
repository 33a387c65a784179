package com.mibenia.sharp;

import java.io.IOException;
import java.net.ServerSocket;

public final class TestPorts {
    private TestPorts() {
    }

    public static int free() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
