/*
 * Atomic per-session count of timeouts: add returns the incremented value and reset sets it to
 * zero.
 */
package com.mibenia.sharp.rpcserver.client;

import java.util.concurrent.atomic.AtomicInteger;

public class TimeoutCounter {
    private AtomicInteger counter = new AtomicInteger(0);

    public void reset(){
        counter.set(0);
    }
    public int add(){
        return counter.incrementAndGet();
    }
}
