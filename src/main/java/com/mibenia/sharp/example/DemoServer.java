/*
 * Starts a SharpServer from the command line and ignores any arguments.
 */
package com.mibenia.sharp.example;

import com.mibenia.sharp.boot.SharpServer;

public class DemoServer {
    public static void main(String[] args) {
        SharpServer ss = new SharpServer();
        ss.run();
    }
}
